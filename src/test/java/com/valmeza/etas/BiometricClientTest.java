package com.valmeza.etas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.callback.IfaaAuthenticationCallback;
import com.valmeza.etas.callback.IfaaRegisterCallback;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;

import org.ifaa.android.manager.face.IFAAFaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.FishServer;

/**
 * What the app's biometric jobs (IfaaJobsTest) do not reach: the face screen's states past a match.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicReference<EtasResult> result = new AtomicReference<>();
    private final Caller callback = new Caller();

    private class Caller implements IfaaRegisterCallback, IfaaAuthenticationCallback {
        @Override
        public void onResult(EtasResult r) {
            result.set(r);
        }

        @Override
        public void onStatus(AuthStatusCode status) {
        }
    }

    /** The SDK's status, as the face authenticator hands it to its screen. */
    private void show(AuthStatusCode status) {
        IfaaBaseInfo info = new IfaaBaseInfo(app);
        info.usingDefaultAuthUI("小鱼", "使用手机号登录");
        FaceAuthActivity.onStatus(false, null, null, info, status, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceScreenShowsStates() {
        show(AuthStatusCode.STATUS_WAITING_FOR_INPUT);
        FaceAuthActivity activity = Host.open(FaceAuthActivity.class);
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
    public void faceFailureWithoutTheDefaultScreenReachesTheCaller() {
        TestPhone.setUp();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        IfaaBaseInfo info = new IfaaBaseInfo(app);
        info.setAuthType(IFAAAuthTypeEnum.AUTHTYPE_FACE);
        info.setTransactionID(app.getPackageName());
        info.setTransactionType("Login");
        info.setUserID("13300000021");
        ETASManager etas = new ETASManager(info, FishServer.start().root() + "api/ifaaForwarding/ifaaForwardingMsg.fish");
        etas.ifaaRegister(callback);
        Host.until(() -> result.get() != null);
        assertEquals(IFAAErrorCodeEnum.SUCCESS, result.get().getCode());
        result.set(null);
        IFAAFaceManager.matches = false;
        etas.ifaaVerify(callback);
        Host.until(() -> result.get() != null);
        IFAAFaceManager.matches = true;
        assertEquals(IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL, result.get().getCode());
    }

    @Test
    public void deviceIdDigestsTheKeyAndTheAppId() throws Exception {
        TestPhone.setUp();
        byte[] key = TAInterationV1.sendCommand(app, TACommands.COMMAND_GETDEVICEID).getData();
        byte[] appId = IfaaCommonUtils.getApplicationIDBuff(app);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(key.length + appId.length).put(key).put(appId).array());
        byte[] id = Base64.decode(ETASManager.getDeviceID(app), Base64.URL_SAFE);
        assertArrayEquals(Arrays.copyOf(digest, 16), Arrays.copyOfRange(id, 8, 24));
    }
}
