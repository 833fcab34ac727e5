package com.cyvevio.smallfish.activity.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test glue for issue 8: the stand-in server's calls, the stored user, the screens started. */
final class Fish {
    static CommonRestService service() {
        return RetrofitBindHelper.getInstance().doBind(CommonRestService.class);
    }

    static SysUserInfo_ prefs() {
        return new SysUserInfo_(RuntimeEnvironment.getApplication());
    }

    static void toast(String text) throws InterruptedException {
        Host.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Host.until(() -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(screen.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** A view of one of the screen's fragments (the two detail tabs share their ids). */
    static <T extends View> T tab(FragmentActivity a, Class<?> fragment, int id) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError(fragment.getSimpleName());
    }
}
