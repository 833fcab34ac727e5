package com.valmeza.etas;

import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.STATUS_REGISTERED;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.biz.EtasAuthentication;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.biz.EtasDeregister;
import com.valmeza.etas.biz.EtasRegister;
import com.valmeza.etas.biz.EtasStatus;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.zenletra.sdk.authenticatorservice.fingerprint.FingerprintAuthenticator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.IfaaForwarding;

/**
 * The etas steps as IfaaHelper runs them, with IfaaForwarding.handle in place of the HTTP round trip.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricClientTest {
    private final IfaaForwarding server = new IfaaForwarding();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<EtasResult> result = new AtomicReference<>();
    private final EtasAuthenticatorCallback callback = new EtasAuthenticatorCallback() {
        @Override
        public void onResult(EtasResult r) {
            result.set(r);
        }

        @Override
        public void onStatus(AuthStatusCode status) {
        }
    };
    private IfaaBaseInfo fingerprint;

    @Before
    public void setUp() {
        TestPhone.setUp();
        fingerprint = info(IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
    }

    /** As IfaaHelper.initData builds it. */
    private IfaaBaseInfo info(IFAAAuthTypeEnum type) {
        IfaaBaseInfo info = new IfaaBaseInfo(app);
        info.setAuthType(type);
        info.setTransactionID(app.getPackageName());
        info.setTransactionType("Login");
        info.setUserID("13800000000");
        info.usingDefaultAuthUI("小鱼", "使用手机号登录");
        return info;
    }

    /** Runs the main looper (the fingerprint sensor reads a finger each second) until the SDK answers. */
    private EtasResult await(Consumer<EtasAuthenticatorCallback> step) throws InterruptedException {
        result.set(null);
        step.accept(callback);
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }

    private EtasResult register(IfaaBaseInfo info) throws InterruptedException {
        EtasRegister register = new EtasRegister(info);
        EtasResult init = register.regInit();
        assertEquals(init.getMsg(), SUCCESS, init.getCode());
        EtasResult device = await(cb -> register.register(server.handle(init.getMsg()), cb));
        return device.getCode() == SUCCESS ? register.regFinish(server.handle(device.getMsg())) : device;
    }

    private EtasResult authenticate(IfaaBaseInfo info) throws InterruptedException {
        EtasAuthentication authentication = new EtasAuthentication(info);
        EtasResult init = authentication.authInit();
        assertEquals(init.getMsg(), SUCCESS, init.getCode());
        EtasResult device = await(cb -> authentication.auth(server.handle(init.getMsg()), cb));
        return device.getCode() == SUCCESS ? authentication.authFinish(server.handle(device.getMsg())) : device;
    }

    /** IfaaHelper.checkStatus: REGISTERED from a local token, or from the server and the device. */
    private boolean registered(IfaaBaseInfo info) {
        EtasStatus status = new EtasStatus(info);
        EtasResult init = status.checkStatusInit();
        if (init.getCode() == STATUS_REGISTERED) {
            return true;
        }
        EtasResult server = status.parseResult(this.server.handle(init.getMsg()));
        return server.getCode() == SUCCESS && status.checkLocalStatus(server.getMsg()).getCode() == SUCCESS;
    }

    @Test
    public void registerFingerprintStoresToken() throws Exception {
        EtasResult r = register(fingerprint);
        assertEquals(r.getMsg(), SUCCESS, r.getCode());
        assertEquals(r.getMsg(), new IfaaSharedPreferences(fingerprint).getIfaaToken());
    }

    @Test
    public void statusIsRegisteredOnlyAfterRegistering() throws Exception {
        assertFalse(registered(fingerprint));
        register(fingerprint);
        assertTrue(registered(fingerprint));
        // Without the local token the server and the device still know the registration.
        new IfaaSharedPreferences(fingerprint).saveIfaaToken(null);
        assertTrue(registered(fingerprint));
        assertNotNull(new IfaaSharedPreferences(fingerprint).getIfaaToken());
    }

    @Test
    public void authenticateFingerprint() throws Exception {
        register(fingerprint);
        assertEquals(SUCCESS, authenticate(fingerprint).getCode());
        FingerprintAuthenticator.matches = false;
        assertEquals(IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL, authenticate(fingerprint).getCode());
    }

    @Test
    public void deregisterClearsToken() throws Exception {
        register(fingerprint);
        EtasDeregister deregister = new EtasDeregister(fingerprint);
        EtasResult init = deregister.deregInit();
        assertEquals(SUCCESS, await(cb -> deregister.dereg(server.handle(init.getMsg()), cb)).getCode());
        assertNull(new IfaaSharedPreferences(fingerprint).getIfaaToken());
        assertFalse(registered(fingerprint));
    }

    @Test
    public void registerAndAuthenticateFace() throws Exception {
        IfaaBaseInfo face = info(IFAAAuthTypeEnum.AUTHTYPE_FACE);
        EtasResult r = register(face);
        assertEquals(r.getMsg(), SUCCESS, r.getCode());
        assertEquals(SUCCESS, authenticate(face).getCode());
    }

    private <T extends Activity> T started(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(AuthStatusCode status) {
        FaceAuthActivity.onStatus(false, null, null, info(IFAAAuthTypeEnum.AUTHTYPE_FACE), status, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceScreenShowsStates() {
        show(AuthStatusCode.STATUS_WAITING_FOR_INPUT);
        FaceAuthActivity activity = started(FaceAuthActivity.class);
        show(AuthStatusCode.STATUS_NO_MATCH);
        assertEquals("请再试一次", ((TextView) activity.findViewById(R.id.tv_reasion_title)).getText().toString());
        show(AuthStatusCode.RESULT_FAIL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fallback).getVisibility());
        assertEquals("再试一次", ((TextView) activity.findViewById(R.id.tv_fallback)).getText().toString());
        activity.findViewById(R.id.tv_cancle).performClick();
        assertEquals(IFAAErrorCodeEnum.STATUS_RESULT_CANCELED, result.get().getCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerprintScreenOffersFallbackAfterNoMatch() throws Exception {
        register(fingerprint);
        shadowOf(app).clearNextStartedActivities();
        FingerprintAuthenticator.matches = false;
        EtasAuthentication authentication = new EtasAuthentication(fingerprint);
        authentication.auth(server.handle(authentication.authInit().getMsg()), callback);
        FingerPrintAuthActivity activity = started(FingerPrintAuthActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FingerprintAuthenticator.READ_MS));
        assertEquals("指纹不匹配，请再试一次", ((TextView) activity.findViewById(R.id.textDialog_title)).getText().toString());
        TextView fallback = activity.findViewById(R.id.lo_fallback);
        assertEquals("使用手机号登录", fallback.getText().toString());
        result.set(null);
        fallback.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK, result.get().getCode());
        assertTrue(activity.isFinishing());
    }
}
