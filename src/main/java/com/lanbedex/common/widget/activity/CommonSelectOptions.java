/*
 * Carries the select screen's settings through an Intent as a Parcelable; lombok's @Data supplies
 * the getters and setters the screen reads.
 */
package com.lanbedex.common.widget.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lombok.Data;

/**
 * What CommonSelectActivity_ offers: its title, the items, and the text shown when there are
 * none.
 */
@Data
public class CommonSelectOptions implements Parcelable {

    private String title;
    /**
     * Starts empty, so new options show no items.
     */
    private ArrayList<String> items = new ArrayList<>();
    private String emptyText;

    public CommonSelectOptions() {
    }

    /**
     * Reads title, items and emptyText in the order writeToParcel writes them; changing one side
     * without the other mixes up the fields.
     */
    protected CommonSelectOptions(Parcel in) {
        title = in.readString();
        items = in.createStringArrayList();
        emptyText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(items);
        dest.writeString(emptyText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the options from a Parcel through this field.
     */
    public static final Creator<CommonSelectOptions> CREATOR = new Creator<CommonSelectOptions>() {
        @Override
        public CommonSelectOptions createFromParcel(Parcel in) {
            return new CommonSelectOptions(in);
        }

        @Override
        public CommonSelectOptions[] newArray(int size) {
            return new CommonSelectOptions[size];
        }
    };
}
