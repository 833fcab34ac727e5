package com.cyvevio.smallfish.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;


/** Reads the screens that were started. */
final class Ui {
    private Ui() {
    }

    /** The view of one tab of a newly started home screen. */
    static View homeTab(Class<? extends Fragment> tab) {
        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The next screen started, which must be of this class. */
    static Intent started(Class<?> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A pull of the list, as the user's swipe hands it to the screen's listener. */
    static void pull(View refresh, SwipyRefreshLayoutDirection direction) {
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh(direction);
    }
}
