/*
 * Drives the biometric flows end to end through Robolectric activities. Every test signs in by SMS
 * code against FishServer, then works the set-up, home, settings and start screens. Each outcome
 * is checked in up to three places: the SysUserInfo_ preferences, the per-user token store read
 * through IfaaSharedPreferences, and TAInterationV1.TOKENS. setUp runs TestPhone.setUp and clears
 * the IfaaHelper singleton before each test. registerFingerprint takes the screen that signIn
 * returns. The static FingerprintAuthenticator.matches switch decides whether later finger checks
 * pass.
 */
package com.cyvevio.smallfish.ifaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.activity.login.CaptchaActivity_;
import com.cyvevio.smallfish.activity.login.IfaaActivity_;
import com.cyvevio.smallfish.activity.login.IfaaHelper;
import com.cyvevio.smallfish.activity.login.LoginActivity_;
import com.cyvevio.smallfish.activity.my.SettingActivity_;
import com.cyvevio.smallfish.activity.start.StartActivity_;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.TestPhone;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.zenletra.sdk.authenticatorservice.fingerprint.FingerprintAuthenticator;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.FishServer;

/**
 * Biometric set-up after sign-in, unlocking the My tab, the settings switches and logout, through the
 * app's screens against the stand-in server and the stand-in phone.
 */
@RunWith(RobolectricTestRunner.class)
public class IfaaJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preference accessor from which the tests read the use and auth flags, the mobile and the
     * session token.
     */
    private final SysUserInfo_ prefs = Host.prefs();

    @Before
    public void setUp() throws Exception {
        TestPhone.setUp();
        newProcess();
    }

    /** A new start of the app: the helper singleton is gone. */
    private static void newProcess() throws Exception {
        // Reads the private static field "instance" by reflection; the null receiver in set works
        // because the field is static, so the helper the app held is dropped as on a restart.
        Field instance = IfaaHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Signs in by SMS code; returns the set-up screen that the sign-in opens. */
    private IfaaActivity_ signIn(String mobile) {
        CaptchaActivity_ captcha = Robolectric.buildActivity(CaptchaActivity_.class,
                CaptchaActivity_.intent(app).phone(mobile).get()).setup().get();
        // The code is read from FishServer once it is non-null; typing it into bcv_code is what
        // carries the sign-in on to the set-up screen returned below.
        Host.until(() -> FishServer.start().code(mobile, "1") != null);
        ((TextView) captcha.findViewById(R.id.bcv_code)).setText(FishServer.start().code(mobile, "1"));
        return Host.open(IfaaActivity_.class);
    }

    /** Clicks register on the fingerprint set-up screen; the finger matches. Returns the face set-up screen. */
    private IfaaActivity_ registerFingerprint(IfaaActivity_ screen) {
        screen.findViewById(R.id.tv_register).performClick();
        FingerPrintAuthActivity dialog = Host.open(FingerPrintAuthActivity.class);
        // The dialog title shows the prompt for an existing fingerprint, and the match comes from
        // the test device, so the flow completes once is_use_fingerprint is set.
        assertEquals("请验证已有指纹", Host.text(dialog, R.id.textDialog_title));
        Host.until(() -> prefs.is_use_fingerprint().get());
        // On success the fingerprint screen closes and a second IfaaActivity_ opens for the face
        // step, which is the screen this helper returns.
        assertTrue(screen.isFinishing());
        return Host.open(IfaaActivity_.class);
    }

    /** Where the client keeps the user's token of the type. */
    private IfaaSharedPreferences tokens(String mobile, IFAAAuthTypeEnum type) {
        // The store is keyed by auth type, transaction type "Login" and user ID, so the
        // fingerprint and face tokens of one mobile are read separately.
        IfaaBaseInfo info = new IfaaBaseInfo(app);
        info.setAuthType(type);
        info.setTransactionType("Login");
        info.setUserID(mobile);
        return new IfaaSharedPreferences(info);
    }

    private String token(String mobile) {
        // Null here means the client holds no fingerprint token for the mobile.
        return tokens(mobile, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT).getIfaaToken();
    }

    @Test
    public void setUpAfterSignInEnrolsFingerprintThenFace() throws Exception {
        IfaaActivity_ screen = signIn("13300000001");
        assertEquals("13300000001", Host.text(screen, R.id.tv_phone));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_pass).getVisibility());
        IfaaActivity_ face = registerFingerprint(screen);
        assertNotNull(token("13300000001"));
        // The second screen carries activity_ifaa_title_4, the face set-up title.
        assertEquals(screen.getString(R.string.activity_ifaa_title_4), Host.text(face, R.id.toolbar_title));
        face.findViewById(R.id.tv_register).performClick();
        Host.open(FaceAuthActivity.class);
        Host.until(() -> prefs.is_use_face().get());
        assertTrue(face.isFinishing());
        // Registered, though the client's own record is gone: the server and the device still know it, and the face unlocks.
        IfaaSharedPreferences faceToken = tokens("13300000001", IFAAAuthTypeEnum.AUTHTYPE_FACE);
        // Wipes only the client's face token; the unlock screen opened next has to find the
        // registration again, so the token must be back before tv_unlock is clicked.
        faceToken.saveIfaaToken(null);
        IfaaActivity_ unlock = Robolectric.buildActivity(IfaaActivity_.class,
                IfaaActivity_.intent(app).ifaaAuthType(IFAAAuthTypeEnum.AUTHTYPE_FACE).get()).setup().get();
        // The test waits for tv_unlock to show, then expects the face token to be in the store
        // again.
        Host.until(() -> unlock.findViewById(R.id.tv_unlock).getVisibility() == View.VISIBLE);
        assertNotNull(faceToken.getIfaaToken());
        unlock.findViewById(R.id.tv_unlock).performClick();
        Host.open(FaceAuthActivity.class);
        Host.until(unlock::isFinishing);
    }

    @Test
    public void skipEnrolsNothing() throws Exception {
        signIn("13300000002").findViewById(R.id.tv_pass).performClick();
        IfaaActivity_ face = Host.open(IfaaActivity_.class);
        face.findViewById(R.id.tv_pass).performClick();
        assertTrue(face.isFinishing());
        // Idling the main looper runs any posted work, so a start queued after the face screen
        // finishes would be recorded; the test expects none.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.is_use_fingerprint().get() || prefs.is_use_face().get());
        assertNull(token("13300000002"));
    }

    @Test
    public void refusingDeviceShowsTheFailureAndStoresNothing() throws Exception {
        IfaaActivity_ screen = signIn("13300000003");
        // With matching off, the register click must end in the "注册请求失败" toast while the screen
        // stays open and nothing is stored.
        FingerprintAuthenticator.matches = false;
        screen.findViewById(R.id.tv_register).performClick();
        Host.toast("注册请求失败");
        assertFalse(screen.isFinishing());
        assertFalse(prefs.is_use_fingerprint().get());
        assertNull(token("13300000003"));
    }

    /** Chooses the My tab on the home screen. */
    private static void chooseMy(HomeActivity_ home, int tab) {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Idles the main looper so the work posted by the tab selection runs before the test reads
        // the pager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myTabAsksForTheFingerOncePerStart() throws Exception {
        registerFingerprint(signIn("13300000004"));
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ViewPager pager = home.findViewById(R.id.container);
        // Asking for tab 3 leaves the pager on 0 and opens the fingerprint dialog; only after the
        // check sets is_auth_fingerprint does the pager move to 3.
        chooseMy(home, 3);
        assertEquals(0, pager.getCurrentItem());
        Host.open(FingerPrintAuthActivity.class);
        Host.until(() -> prefs.is_auth_fingerprint().get() && pager.getCurrentItem() == 3);
        chooseMy(home, 0);
        // With is_auth_fingerprint set, leaving the My tab and returning switches straight away
        // and starts no dialog.
        chooseMy(home, 3);
        assertEquals(3, pager.getCurrentItem());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The splash of a new start asks again.
        app.getSharedPreferences("first_start", 0).edit().putBoolean("has_shown", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(StartActivity_.class).setup();
        Host.until(() -> !prefs.is_auth_fingerprint().get());
    }

    @Test
    public void fallbackSignsOutAndDeregisters() throws Exception {
        registerFingerprint(signIn("13300000005"));
        String token = token("13300000005");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        // Turned off after registration, so the My tab check fails and the dialog shows the
        // mismatch title and the fallback row.
        FingerprintAuthenticator.matches = false;
        chooseMy(home, 3);
        FingerPrintAuthActivity dialog = Host.open(FingerPrintAuthActivity.class);
        Host.until(() -> dialog.findViewById(R.id.lo_fallback).getVisibility() == View.VISIBLE);
        assertEquals("指纹不匹配，请再试一次", Host.text(dialog, R.id.textDialog_title));
        assertEquals("使用手机号登录", Host.text(dialog, R.id.lo_fallback));
        dialog.findViewById(R.id.lo_fallback).performClick();
        // The fallback must remove the token captured earlier from both the client store and the
        // device's TAInterationV1.TOKENS, empty the session token, reset the pager to 0 and start
        // the login screen.
        Host.until(() -> token("13300000005") == null && !TAInterationV1.TOKENS.contains(token));
        assertEquals("", prefs.token().get());
        assertEquals(0, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        Host.started(LoginActivity_.class);
    }

    @Test
    public void settingSwitchesCheckTheirOwnType() throws Exception {
        registerFingerprint(signIn("13300000006"));
        SettingActivity_ setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_use_fingerprint).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_use_face).getVisibility());
        CheckBox fingerprint = setting.findViewById(R.id.cb_use_fingerprint);
        assertTrue(fingerprint.isChecked());
        // Turning the switch off shows in the checkbox and the preference at once; turning it back
        // on finishes later, so that state is awaited.
        setting.findViewById(R.id.ll_use_fingerprint).performClick();
        assertFalse(fingerprint.isChecked() || prefs.is_use_fingerprint().get());
        setting.findViewById(R.id.ll_use_fingerprint).performClick();
        Host.until(() -> fingerprint.isChecked() && prefs.is_use_fingerprint().get());
        // Face is not registered, whatever the fingerprint is: its set-up opens.
        shadowOf(app).clearNextStartedActivities();
        setting.findViewById(R.id.ll_use_face).performClick();
        IfaaActivity_ face = Host.open(IfaaActivity_.class);
        assertEquals(face.getString(R.string.activity_ifaa_title_4), Host.text(face, R.id.toolbar_title));
        // Opened from settings, the face set-up hides tv_pass, and the face checkbox stays
        // unchecked because no face is registered.
        assertEquals(View.GONE, face.findViewById(R.id.tv_pass).getVisibility());
        assertFalse(((CheckBox) setting.findViewById(R.id.cb_use_face)).isChecked());
    }

    @Test
    public void logoutDeregistersOnServerAndDevice() throws Exception {
        registerFingerprint(signIn("13300000007"));
        String token = token("13300000007");
        // Clears the helper singleton after registration, so the logout runs as it would in a new
        // start of the app.
        newProcess();
        SettingActivity_ setting = Robolectric.buildActivity(SettingActivity_.class).setup().get();
        setting.findViewById(R.id.ll_logout).performClick();
        assertTrue(setting.isFinishing());
        // Logout must take the token out of the device set and the client store and empty
        // u_mobile.
        Host.until(() -> !TAInterationV1.TOKENS.contains(token));
        assertNull(token("13300000007"));
        assertEquals("", prefs.u_mobile().get());
        // Signing in again finds no registration on the server.
        IfaaActivity_ again = signIn("13300000007");
        // tv_register being shown on the next sign-in means the server no longer holds the
        // registration.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_register).getVisibility());
    }
}
