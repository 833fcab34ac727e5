/*
 * Tests the sign-in paths: the phone check on the login screen, SMS codes on the code screen, the
 * social-platform buttons and the binding screen they lead to, and Home loading a signed-in user.
 * The tests read the codes FishServer issued through code(mobile, type), where type "1" marks
 * sign-in codes and "2" binding codes, and use Host.failing to make one server path fail for a
 * single step. After each success they check that the token RetrofitBindHelper holds matches the
 * one stored in the SysUserInfo_ preferences.
 */
package com.cyvevio.smallfish.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.fragment.home.MyFragment_;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.obvolia.yixuehui.payhelper.activity.LoginSelectActivity;
import com.obvolia.yixuehui.payhelper.bean.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * One server handle for the whole class; tests read the codes it issued and change its data
     * through it.
     */
    private static final FishServer SERVER = FishServer.start();
    /**
     * A fresh preference accessor for each test instance, reading the application's store.
     */
    private final SysUserInfo_ prefs = Host.prefs();

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void loginScreenRefusesBadPhonesAndOpensTheCodeScreen() {
        LoginActivity_ a = open(LoginActivity_.class, null);
        EditText phone = a.findViewById(R.id.et_phone);
        // Empty and ten-digit numbers each give their own toast and start nothing.
        // getNextStartedActivity consumes entries, so each pass checks only its own click.
        for (String[] bad : new String[][]{{"", "请输入手机号"}, {"1380000010", "请输入正确的手机号"}}) {
            phone.setText(bad[0]);
            a.findViewById(R.id.btn_next).performClick();
            Host.toast(bad[1]);
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        phone.setText("13800000101");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("13800000101", Host.started(CaptchaActivity_.class).getStringExtra("phone"));
    }

    /** From the My tab: login screen, code screen (a resent code voids the old one), back on Home signed in. */
    @Test
    public void smsCodeSignsInAndClosesTheLoginScreens() throws Exception {
        String mobile = "13800000102";
        HomeActivity_ home = open(HomeActivity_.class, null);
        home.findViewById(R.id.ll_login).performClick();
        LoginActivity_ login = Host.open(LoginActivity_.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.btn_next).performClick();
        CaptchaActivity_ c = Host.open(CaptchaActivity_.class);
        // Waits for the code screen's automatic send to reach the server before reading the code.
        Host.until(() -> SERVER.code(mobile, "1") != null);
        Host.toast("验证码已发送至138****0102");
        String first = SERVER.code(mobile, "1");
        // The count is taken before resending, so the wait below ends on the resend's own toast.
        int toasts = ShadowToast.shownToastCount();
        c.findViewById(R.id.tv_resend).performClick();
        Host.until(() -> ShadowToast.shownToastCount() > toasts);
        // Resending replaces the code, so first is now stale.
        assertNotEquals(first, SERVER.code(mobile, "1"));

        TextView box = c.findViewById(R.id.bcv_code);
        // Setting the box's text submits the code. The stale code is refused, nothing is stored,
        // and the login screen stays open.
        box.setText(first);
        Host.toast("验证码错误");
        assertNull(prefs.token().getOr(null));
        assertFalse(login.isFinishing());

        String signedIn = SERVER.code(mobile, "1");
        // getUserInfo fails after the code is accepted, and the code screen must not close on a
        // half-finished sign-in.
        Host.failing("api/user/getUserInfo.fish", () -> {
            box.setText(signedIn);
            return c;
        });
        assertFalse(c.isFinishing());
        // A new code is requested and awaited before the retry, so the retry uses a code the
        // server has just issued.
        c.findViewById(R.id.tv_resend).performClick();
        Host.until(() -> !signedIn.equals(SERVER.code(mobile, "1")));
        box.setText(SERVER.code(mobile, "1"));
        Host.until(c::isFinishing);
        // Success closes both the code screen and the login screen, leaving Home open.
        assertTrue(login.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals(RetrofitBindHelper.getInstance().getToken(), prefs.token().get());
        assertEquals("用户0102", prefs.u_name().get());
        assertEquals(mobile, prefs.u_mobile().get());
        assertTrue(Host.started(IfaaActivity_.class).getBooleanExtra("can_pass", false));
    }

    @Test
    public void socialButtonsOpenThePlatformLoginAndItsResultOpensBinding() {
        LoginActivity_ a = open(LoginActivity_.class, null);
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.iv_qq).performClick();
        // Each social button starts an activity for result carrying a LoginInfo: the qq and wechat
        // entries carry app ids, and the weibo entry an app key.
        LoginInfo qq = (LoginInfo) s.getNextStartedActivityForResult().intent.getSerializableExtra("LOGIN_INFO");
        assertEquals("qq", qq.getType());
        assertEquals(a.getString(R.string.qq_app_id), qq.getWxpayInfo().getAppId());
        a.findViewById(R.id.iv_weibo).performClick();
        LoginInfo weibo = (LoginInfo) s.getNextStartedActivityForResult().intent.getSerializableExtra("LOGIN_INFO");
        assertEquals(a.getString(R.string.weibo_app_key), weibo.getWeiboInfo().getAppKey());

        a.findViewById(R.id.iv_wechat).performClick();
        Intent request = s.getNextStartedActivityForResult().intent;
        assertEquals(a.getString(R.string.wx_app_id), ((LoginInfo) request.getSerializableExtra("LOGIN_INFO")).getWxpayInfo().getAppId());
        // The platform login screen is run with the wechat request; whatever result it sets by
        // itself is delivered back and must start nothing.
        LoginSelectActivity wx = open(LoginSelectActivity.class, request);
        // Cleared so that the null check below sees only starts caused by this result.
        s.clearNextStartedActivities();
        s.receiveResult(request, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        assertNull(s.getNextStartedActivity());

        // Result code 1003 with the platform extras is the success case, which opens the binding
        // screen.
        s.receiveResult(request, 1003, new Intent().putExtra("platform_name", "wxsession")
                .putExtra("user_name", "小鱼").putExtra("icon_url", "images/avatar.png")
                .putExtra("access_token", "t1").putExtra("usid", "o1"));
        String json = Host.started(BindingActivity_.class).getStringExtra("societyJson");
        // The extra is completed with a closing brace before Gson parses it. Its keys,
        // platformName and userName, differ from the intent's extra names.
        JsonObject society = JsonParser.parseString(json + "}").getAsJsonObject();
        assertEquals("wxsession", society.get("platformName").getAsString());
        assertEquals("小鱼", society.get("userName").getAsString());
        assertEquals("o1", society.get("usid").getAsString());
    }

    @Test
    public void bindingChecksEachFieldThenSignsIn() throws Exception {
        String mobile = "13800000103";
        ActivityStackManager.getInstance().startMultipleFinish();
        // This societyJson has the same shape as the one produced in the social test, ending
        // without a closing brace.
        BindingActivity_ b = open(BindingActivity_.class, new Intent().putExtra("societyJson",
                "{\"platformName\":\"qq\",\"userName\":\"小鱼\",\"iconURL\":\"images/avatar.png\",\"usid\":\"q1\""));
        EditText phone = b.findViewById(R.id.et_phone);
        ViewGroup vcv = b.findViewById(R.id.vcv);
        // Each pass checks one missing or bad field; the last pass has a valid number but no code.
        for (String[] bad : new String[][]{{"", "请输入手机号"}, {"12345678901", "请输入正确的手机号"}, {mobile, "请输入验证码"}}) {
            phone.setText(bad[0]);
            b.findViewById(R.id.btn_submit).performClick();
            Host.toast(bad[1]);
        }
        // Child 1 of vcv sends the code, and child 0 is its input.
        vcv.getChildAt(1).performClick();
        Host.until(() -> SERVER.code(mobile, "2") != null);
        // Binding codes are issued as type "2"; no type "1" code exists for this number.
        assertNull(SERVER.code(mobile, "1"));
        ((EditText) vcv.getChildAt(0)).setText(SERVER.code(mobile, "2"));
        // A failing societyLogin keeps the binding screen open, and the same code is then
        // submitted again.
        Host.failing("api/login/societyLogin.fish", () -> b.findViewById(R.id.btn_submit).performClick());
        assertFalse(b.isFinishing());
        b.findViewById(R.id.btn_submit).performClick();
        Host.until(b::isFinishing);
        assertEquals(RetrofitBindHelper.getInstance().getToken(), prefs.token().get());
        // The user name comes from the platform profile's userName, not from the server's default.
        assertEquals("小鱼", prefs.u_name().get());
        assertEquals(mobile, prefs.u_mobile().get());
    }

    @Test
    public void homeLoadsTheUserAndTheMyTabShowsIt() throws Exception {
        String mobile = "13800000105";
        // A number added to vipMobiles before sign-in is later shown with iv_vip visible. SERVER
        // is shared across tests, so the number is removed in finally.
        JsonArray vips = SERVER.data.getAsJsonArray("vipMobiles");
        vips.add(mobile);
        String token;
        try {
            token = Host.signIn(mobile);
        } finally {
            vips.remove(new JsonPrimitive(mobile));
        }
        // Only the token is kept, so the user's details must come from Home's own load.
        prefs.clear();
        prefs.token().put(token);
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class).setup();
        Host.until(() -> mobile.equals(prefs.u_mobile().get()));
        // Pausing and resuming after the load runs the resume path again, now with the user
        // stored, before the tab's views are read.
        home.pause().resume();
        View h = home.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment_).findFirst().get().getView();
        assertEquals("用户0105", ((TextView) h.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("欢迎回来", ((TextView) h.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, h.findViewById(R.id.iv_vip).getVisibility());
        ImageView avatar = h.findViewById(R.id.civ_avatar);
        // The avatar arrives asynchronously; the wait ends once a decoded bitmap of width 8 is
        // set.
        Host.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
    }
}
