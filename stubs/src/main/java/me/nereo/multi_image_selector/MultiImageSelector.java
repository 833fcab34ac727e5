// Stand-in for the multi-image-selector library (its artifact is not served by the registries used here).
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Starts the picker of the pictures folder's images; the chosen paths come back in the result
 * under "select_result".
 */
public class MultiImageSelector {

    public static final String EXTRA_RESULT = "select_result";

    private boolean multi = true;
    private int count = 9;
    private ArrayList<String> origin = new ArrayList<>();

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * There is no camera here, so the picker offers none.
     */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        multi = false;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi)
                .putExtra(MultiImageSelectorActivity.EXTRA_COUNT, multi ? count : 1)
                .putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
