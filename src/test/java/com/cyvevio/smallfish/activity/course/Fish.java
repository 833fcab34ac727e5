package com.cyvevio.smallfish.activity.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.FishServer;

/** Test glue for issue 8: the stand-in server, a signed-in user, and waiting for the IO threads. */
final class Fish {
    static CommonRestService service() {
        return RetrofitBindHelper.getInstance().doBind(CommonRestService.class);
    }

    static SysUserInfo_ prefs() {
        return new SysUserInfo_(RuntimeEnvironment.getApplication());
    }

    /** Signs in as the login screen does: the token from the reply's header, then the user's name. */
    static String signIn(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code_type", "1");
        service().sendCode(map).blockingFirst();
        map.put("veri_code", FishServer.start().code(mobile, "1"));
        map.put("facility", "android");
        service().login(map).compose(ObservableHelper2.getToken(prefs())).blockingFirst();
        String token = prefs().token().get();
        prefs().edit().u_name().put(service().getUserInfo(token).blockingFirst().getUserInfo().getU_name()).apply();
        return token;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void toast(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        until(() -> {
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
