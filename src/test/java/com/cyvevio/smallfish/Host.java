package com.cyvevio.smallfish;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.FishServer;

/**
 * The tests' part of the host: runs the main looper while the IO threads answer, reads the screens started and the
 * toasts shown, hands the user's pull to a list, and signs a user in on the stand-in server.
 */
public final class Host {
    private Host() {
    }

    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static CommonRestService api() {
        return RetrofitBindHelper.getInstance().doBind(CommonRestService.class);
    }

    public static SysUserInfo_ prefs() {
        return new SysUserInfo_(RuntimeEnvironment.getApplication());
    }

    public static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The text a screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the positive button of the latest dialog. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits until the latest toast shows the text. */
    public static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the app starts a screen of this class, passing over the others started before it. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        until(() -> {
            for (Intent next; found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The screen that the app starts next of this class, opened. */
    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** The view of the screen's fragment of this class. */
    public static View fragment(FragmentActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type);
    }

    /** A pull of the list, as the user's swipe hands it to the screen's listener. */
    public static void pull(View refresh, SwipyRefreshLayoutDirection direction) {
        ReflectionHelpers.<SwipyRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh(direction);
    }

    /** The message of a request that the stand-in server answers with a server error. */
    public static final String SERVER_ERROR = "服务器异常（500）";

    /** Runs the steps while the stand-in server answers this path with a server error, and waits for its message. */
    public static <T> T failing(String path, Supplier<T> steps) {
        ShadowToast.reset();
        FishServer.start().down.add(path);
        try {
            T result = steps.get();
            toast(SERVER_ERROR);
            return result;
        } finally {
            FishServer.start().down.remove(path);
        }
    }

    /** After a page failed, the spinner has stopped and the next bottom pull asks for that page again. */
    public static void pageAgain(View refresh, AdapterView<?> list, int rows) {
        assertFalse(((SwipyRefreshLayout) refresh).isRefreshing());
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        until(() -> list.getCount() == rows);
    }

    /** Signs in as the code screen does and stores the user as SfBaseActivity.getUserInfo does; returns the token. */
    public static String signIn(String mobile) {
        CommonRestService api = api();
        Map<String, String> map = map("mobile", mobile, "code_type", "1");
        api.sendCode(map).blockingFirst();
        map.put("veri_code", FishServer.start().code(mobile, "1"));
        map.put("facility", "android");
        SysUserInfo_ prefs = prefs();
        api.login(map).compose(ObservableHelper2.getToken(prefs)).blockingFirst();
        UserInfo u = api.getUserInfo(prefs.token().get()).blockingFirst().getUserInfo();
        prefs.edit().u_name().put(u.getU_name()).u_vip_auth().put(u.getU_vip_auth()).u_mobile().put(u.getU_mobile())
                .u_image_url().put(ConstUrls.SERVER_ROOT + u.getU_image_url()).apply();
        return prefs.token().get();
    }
}
