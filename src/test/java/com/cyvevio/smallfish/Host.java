package com.cyvevio.smallfish;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.FishServer;

/** The tests' part of the host: runs the main looper while the IO threads answer; signs a user in on the stand-in server. */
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

    /** Signs in as the code screen does and stores the user as SfBaseActivity.getUserInfo does; returns the token. */
    public static String signIn(String mobile) {
        CommonRestService api = RetrofitBindHelper.getInstance().doBind(CommonRestService.class);
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code_type", "1");
        api.sendCode(map).blockingFirst();
        map.put("veri_code", FishServer.start().code(mobile, "1"));
        map.put("facility", "android");
        SysUserInfo_ prefs = new SysUserInfo_(RuntimeEnvironment.getApplication());
        api.login(map).compose(ObservableHelper2.getToken(prefs)).blockingFirst();
        UserInfo u = api.getUserInfo(prefs.token().get()).blockingFirst().getUserInfo();
        prefs.edit().u_name().put(u.getU_name()).u_vip_auth().put(u.getU_vip_auth()).u_mobile().put(u.getU_mobile())
                .u_image_url().put(ConstUrls.SERVER_ROOT + u.getU_image_url()).apply();
        return prefs.token().get();
    }
}
