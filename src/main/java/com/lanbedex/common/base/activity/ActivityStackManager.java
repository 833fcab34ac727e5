package com.lanbedex.common.base.activity;

import android.app.Activity;
import android.content.Intent;

import com.lanbedex.common.base.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens in the order they were created. A multiple finish marks the screens
 * opened from startMultipleFinish on (a login flow) and closes them all at doMultipleFinish.
 */
public class ActivityStackManager {

    private static final ActivityStackManager INSTANCE = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();
    private List<Activity> multipleFinish;
    private Class<? extends Activity> loginActivity;

    public static ActivityStackManager getInstance() {
        return INSTANCE;
    }

    /**
     * The application names its login screen, which the library cannot know.
     */
    public void setLoginActivity(Class<? extends Activity> loginActivity) {
        this.loginActivity = loginActivity;
    }

    void addActivity(Activity activity) {
        activities.add(activity);
        if (multipleFinish != null) {
            multipleFinish.add(activity);
        }
    }

    void removeActivity(Activity activity) {
        activities.remove(activity);
        if (multipleFinish != null) {
            multipleFinish.remove(activity);
        }
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        multipleFinish = null;
    }

    public void startMultipleFinish() {
        multipleFinish = new ArrayList<>();
    }

    public void doMultipleFinish() {
        if (multipleFinish == null) {
            return;
        }
        for (Activity activity : multipleFinish) {
            activity.finish();
        }
        multipleFinish = null;
    }

    /**
     * Opens the login screen; with finishAll the open screens are closed first.
     */
    public void toLoginActivity(boolean finishAll) {
        if (finishAll) {
            finishAllActivity();
        }
        Activity current = currentActivity();
        if (current != null) {
            current.startActivity(new Intent(current, loginActivity));
        } else {
            BaseApplication app = BaseApplication.getInstance();
            app.startActivity(new Intent(app, loginActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
