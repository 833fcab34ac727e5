package com.cyvevio.smallfish.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.FishServer;

/** The area's tests' helper: signs a user in on the stand-in server, waits for the screens, starts what they start. */
final class My {

    static CommonRestService api() {
        FishServer.start();
        return RetrofitBindHelper.getInstance().doBind(CommonRestService.class);
    }

    static SysUserInfo_ prefs() {
        return new SysUserInfo_(RuntimeEnvironment.getApplication());
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Signs in as the app does and stores the user as SfBaseActivity.getUserInfo does; returns the token. */
    static String signIn(String mobile) {
        CommonRestService api = api();
        api.sendCode(map("mobile", mobile, "code_type", "1")).blockingFirst();
        SysUserInfo_ prefs = prefs();
        api.login(map("mobile", mobile, "veri_code", FishServer.start().code(mobile, "1"), "facility", "android"))
                .compose(ObservableHelper2.getToken(prefs)).blockingFirst();
        UserInfo u = api.getUserInfo(prefs.token().get()).blockingFirst().getUserInfo();
        prefs.edit().u_name().put(u.getU_name()).u_vip_auth().put(u.getU_vip_auth()).u_mobile().put(u.getU_mobile())
                .u_image_url().put(ConstUrls.SERVER_ROOT + u.getU_image_url()).apply();
        return prefs.token().get();
    }

    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen that `from` started last, asserted to be `type`, started and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
