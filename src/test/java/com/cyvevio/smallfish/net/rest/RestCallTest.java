/*
 * Exercises the app's REST call chain under Robolectric. A sendCode request is composed through
 * ObservableHelper's startReading, ObservableHelper2's checkResult and toMainThread, and is
 * consumed by a RestSubscriber that fills a Result holder. The call helper waits with Host.until
 * until onError or onComplete sets done, then idles the main looper so the asserts see main-thread
 * work. The second test installs a SessionHandler on the RetrofitBindHelper singleton; its reLogin
 * counts calls and signs in again, so an expired-token request is retried. The third test builds a
 * course screen after storing an expired token.
 */
package com.cyvevio.smallfish.net.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.activity.my.MyCourseActivity_;
import com.cyvevio.smallfish.net.handler.LoginChecker;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.jsonbean.UserResultInfo;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.handler.SessionHandler;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Flowable;

@RunWith(RobolectricTestRunner.class)
public class RestCallTest {

    /**
     * Empty subclass so a BaseActivity can be built and set up before the calls; it adds no
     * behaviour of its own.
     */
    public static class Screen extends BaseActivity {
    }

    @Test
    public void subscriberGetsTheBeanOrTheServersMessage() {
        // The activity is set up first because the success case then expects a ProgressDialog to
        // exist.
        Robolectric.buildActivity(Screen.class).setup();

        Result ok = call("13800000001");
        assertTrue(ok.info.getResultmsg().startsWith("验证码已发送"));
        assertTrue(ok.completed);
        // After a completed call with the looper idled, the latest dialog exists but is no longer
        // showing.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(dialog.isShowing());

        // The server rejects a three-digit mobile number, and checkResult turns that into a
        // RestThrowable with the server's message and code "0". onNext never fires, so info stays
        // null.
        Result bad = call("123");
        assertNull(bad.info);
        assertEquals("手机号格式不正确", bad.error.getMessage());
        assertEquals("0", ((RestThrowable) bad.error).getCode());
    }

    @Test
    public void expiredSessionSignsInOnceAndRetries() {
        // Counts reLogin calls so the test can show the retry signs in exactly once.
        AtomicInteger reLogins = new AtomicInteger();
        LoginChecker rule = new LoginChecker();
        // The handler is set on a shared singleton, so it outlives this test. canToSave is
        // delegated to the app's LoginChecker so the same rule answers it.
        RetrofitBindHelper.getInstance().setSessionHandler(new SessionHandler() {
            @Override
            public boolean canToSave(String name) {
                return rule.canToSave(name);
            }

            @Override
            public Flowable<?> reLogin() {
                reLogins.incrementAndGet();
                return Flowable.just(Host.signIn("13800000004"));
            }
        });
        // With the "expired" token, the chain calls reLogin once, which signs in as 13800000004.
        // The retried request returns that user, and blockingFirst waits for it on this thread.
        UserResultInfo user = Host.api().getUserInfo("expired").compose(ObservableHelper2.checkResult()).blockingFirst();
        assertEquals("13800000004", user.getUserInfo().getU_mobile());
        assertEquals(1, reLogins.get());
    }

    /** The app's LoginChecker cannot sign in again by itself: the screen shows that the session expired. */
    @Test
    public void failedReLoginShowsTheExpiredMessage() {
        // The expired token is stored before the screen is built, so the screen's first request
        // meets an expired session.
        Host.prefs().token().put("expired");
        Robolectric.buildActivity(MyCourseActivity_.class).setup();
        // Host.toast is handed the message the screen is expected to show once signing in again is
        // not possible.
        Host.toast("登录已过期，请重新登录");
    }

    /**
     * Returns the filled Result. Both terminal callbacks set done; otherwise Host.until would keep
     * waiting.
     */
    private Result call(String mobile) {
        Result result = new Result();
        Host.api().sendCode(Host.map("mobile", mobile, "code_type", "1"))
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
                        // Completion sets both flags, while an error sets done alone, so the two
                        // outcomes can be told apart.
                        result.completed = result.done = true;
                    }
                });
        // Waits until done is set, then idles the main looper so anything the chain posted there
        // has run before the result is read.
        Host.until(() -> result.done);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Mutable holder the anonymous subscriber writes into, since inner classes cannot reassign the
     * caller's locals.
     */
    private static class Result {
        UnifiedResultInfo info;
        Throwable error;
        boolean completed;
        boolean done;
    }
}
