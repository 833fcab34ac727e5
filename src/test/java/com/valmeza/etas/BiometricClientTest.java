package com.valmeza.etas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * What the app's biometric jobs (IfaaJobsTest) do not reach: the face screen's states past a match.
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricClientTest {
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

    /** The SDK's status, as the face authenticator hands it to its screen. */
    private void show(AuthStatusCode status) {
        IfaaBaseInfo info = new IfaaBaseInfo(RuntimeEnvironment.getApplication());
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
}
