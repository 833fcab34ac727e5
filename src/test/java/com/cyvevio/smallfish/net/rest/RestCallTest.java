package com.cyvevio.smallfish.net.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.cyvevio.smallfish.net.handler.LoginChecker;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.jsonbean.UserResultInfo;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.handler.SessionHandler;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Flowable;
import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class RestCallTest {

    public static class Screen extends BaseActivity {
    }

    private CommonRestService service;
    private SysUserInfo_ prefs;

    @BeforeClass
    public static void server() {
        FishServer.start();
    }

    @Before
    public void setUp() {
        RetrofitBindHelper.getInstance().setSessionHandler(new LoginChecker());
        service = RetrofitBindHelper.getInstance().doBind(CommonRestService.class);
        prefs = new SysUserInfo_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void subscriberGetsTheBeanOrTheServersMessage() {
        Robolectric.buildActivity(Screen.class).setup();

        Result ok = call("13800000001");
        assertTrue(ok.info.getResultmsg().startsWith("验证码已发送"));
        assertTrue(ok.completed);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(dialog.isShowing());

        Result bad = call("123");
        assertNull(bad.info);
        assertEquals("手机号格式不正确", bad.error.getMessage());
        assertEquals("0", ((RestThrowable) bad.error).getCode());
    }

    @Test
    public void sessionTokenIsKeptOnlyFromSignInPaths() {
        signIn("13800000002").compose(ObservableHelper2.getToken(prefs)).blockingFirst();
        String token = prefs.token().getOr(null);
        assertEquals("13800000002", service.getUserInfo(token).blockingFirst().getUserInfo().getU_mobile());

        RetrofitBindHelper.getInstance().setSessionHandler(handler(name -> false, null));
        signIn("13800000003").compose(ObservableHelper2.getToken(prefs)).blockingFirst();
        assertEquals(token, prefs.token().getOr(null));
    }

    @Test
    public void expiredSessionSignsInOnceAndRetries() {
        AtomicInteger reLogins = new AtomicInteger();
        LoginChecker rule = new LoginChecker();
        RetrofitBindHelper.getInstance().setSessionHandler(handler(rule::canToSave, () -> {
            reLogins.incrementAndGet();
            return signIn("13800000004");
        }));
        UserResultInfo user = service.getUserInfo("expired").compose(ObservableHelper2.checkResult()).blockingFirst();
        assertEquals("13800000004", user.getUserInfo().getU_mobile());
        assertEquals(1, reLogins.get());
    }

    @Test
    public void failedReLoginGivesTheExpiredMessage() {
        try {
            service.getUserInfo("expired").compose(ObservableHelper2.checkResult()).blockingFirst();
            throw new AssertionError();
        } catch (RestThrowable e) {
            assertEquals("-1", e.getCode());
            assertEquals("登录已过期，请重新登录", e.getMessage());
        }
    }

    private Flowable<UnifiedResultInfo> signIn(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code_type", "1");
        service.sendCode(map).blockingFirst();
        map.put("veri_code", FishServer.start().code(mobile, "1"));
        map.put("facility", "android");
        return service.login(map);
    }

    private static SessionHandler handler(java.util.function.Predicate<String> canToSave,
                                          java.util.function.Supplier<Flowable<?>> reLogin) {
        return new SessionHandler() {
            @Override
            public boolean canToSave(String name) {
                return canToSave.test(name);
            }

            @Override
            public Flowable<?> reLogin() {
                return reLogin.get();
            }
        };
    }

    private Result call(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("code_type", "1");
        Result result = new Result();
        service.sendCode(map)
                .compose(ObservableHelper.<UnifiedResultInfo>startReading())
                .compose(ObservableHelper2.<UnifiedResultInfo>checkResult())
                .compose(ObservableHelper.<UnifiedResultInfo>toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {
                    @Override
                    public void onNext(UnifiedResultInfo info) {
                        result.info = info;
                    }

                    @Override
                    public void onError(Throwable e) {
                        result.error = e;
                        result.done = true;
                    }

                    @Override
                    public void onComplete() {
                        result.completed = result.done = true;
                    }
                });
        for (int i = 0; i < 1000 && !result.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private static class Result {
        UnifiedResultInfo info;
        Throwable error;
        boolean completed;
        boolean done;
    }
}
