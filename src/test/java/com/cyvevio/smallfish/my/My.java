package com.cyvevio.smallfish.my;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.FishServer;

/** The area's tests' helper: the stand-in server's calls, the stored user, the screens started. */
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

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen that `from` started last, asserted to be `type`, started and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
