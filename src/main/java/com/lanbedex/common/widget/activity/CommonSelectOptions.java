package com.lanbedex.common.widget.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import lombok.Data;

/**
 * What CommonSelectActivity_ offers: its title, the items, those already chosen, whether several
 * may be chosen (with a check-all row), whether a search box filters them, and the text shown
 * when there are none.
 */
@Data
public class CommonSelectOptions implements Parcelable {

    private String title;
    private ArrayList<String> items = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private boolean multiple = true;
    private boolean searchable = true;
    private String emptyText;

    public CommonSelectOptions() {
    }

    protected CommonSelectOptions(Parcel in) {
        title = in.readString();
        items = in.createStringArrayList();
        selected = in.createStringArrayList();
        multiple = in.readInt() != 0;
        searchable = in.readInt() != 0;
        emptyText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(items);
        dest.writeStringList(selected);
        dest.writeInt(multiple ? 1 : 0);
        dest.writeInt(searchable ? 1 : 0);
        dest.writeString(emptyText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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
