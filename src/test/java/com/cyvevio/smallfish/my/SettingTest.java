/*
 * Covers the settings and feedback screens. The first test seeds a 2048-byte video cache file and
 * a picture, then edits the nickname and sets the avatar, first while the upload fails. It then
 * clears the cache, opens the agreement link and logs out. The second test walks the feedback
 * form's required fields. back hands a finished child activity's result to its parent by hand,
 * because Robolectric does not deliver activity results itself, and both screens started for a
 * result go through it.
 */
package com.cyvevio.smallfish.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.my.ModifyTextActivity_;
import com.cyvevio.smallfish.activity.my.SettingActivity_;
import com.cyvevio.smallfish.activity.my.SuggestionActivity_;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /** Hands the screen that `from` started, now finished, back to `from` as its result. */
    static void back(Activity from, Activity started) {
        // The child must already have finished before its result code and intent are read.
        assertTrue(started.isFinishing());
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    @Test
    public void settingsEditTheProfileClearTheCacheAndLogOut() throws Exception {
        String token = Host.signIn("13500000005");
        SysUserInfo_ prefs = Host.prefs();
        // A 2048-byte file under FileHelper's "video_cache" path; 2048 / 1024 = 2, so the cache
        // size reads "2.00KB".
        File cache = new File(FileHelper.getPath("video_cache"), "v1.mp4");
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[2048]);
        }
        // A 40 by 40 PNG in the public Pictures folder gives the image picker a row to choose.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SettingActivity_ a = Robolectric.buildActivity(SettingActivity_.class, SettingActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertEquals("用户0005", Host.text(a, R.id.tv_nickname));
        assertEquals("13500000005", Host.text(a, R.id.tv_phone));
        assertTrue(Host.text(a, R.id.tv_version).contains("1.0"));
        assertEquals("2.00KB", Host.text(a, R.id.tv_clear_cache));

        a.findViewById(R.id.ll_nickname).performClick();
        ModifyTextActivity_ modify = Host.open(ModifyTextActivity_.class);
        assertEquals("用户0005", ((EditText) modify.findViewById(R.id.et_text)).getText().toString());
        ((EditText) modify.findViewById(R.id.et_text)).setText("小鱼儿");
        ((Toolbar) modify.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Saving from the toolbar finishes ModifyTextActivity_, and its result must update both
        // u_name and tv_nickname.
        back(a, modify);
        Host.until(() -> "小鱼儿".equals(prefs.u_name().get()));
        assertEquals("小鱼儿", Host.text(a, R.id.tv_nickname));

        // One avatar pick: open the picker, click its first list row, press the second child of
        // the root view, then return the result to settings.
        Runnable pick = () -> {
            a.findViewById(R.id.civ_avatar).performClick();
            MultiImageSelectorActivity picker = Host.open(MultiImageSelectorActivity.class);
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf((ListView) root.getChildAt(0)).performItemClick(0);
            root.getChildAt(1).performClick();
            back(a, picker);
        };
        ImageView avatar = a.findViewById(R.id.civ_avatar);
        // The first pick runs while uploadFile fails; the test still expects a bitmap of width 8
        // in the avatar view.
        Host.failing("api/user/uploadFile.fish", () -> {
            pick.run();
            return a;
        });
        Host.until(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 8);
        pick.run();
        // The second pick uploads, and the stored u_image_url must equal the server root joined
        // with the path the server now holds for the user.
        Host.until(() -> prefs.u_image_url().get().startsWith(FishServer.start().root() + "upload/"));
        assertEquals(prefs.u_image_url().get(), FishServer.start().root()
                + Host.api().getUserInfo(token).blockingFirst().getUserInfo().getU_image_url());

        a.findViewById(R.id.ll_clear_cache).performClick();
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("清除", clear.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Confirming the clear dialog must delete the cache file and reset the shown size to "0B".
        clear.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> !cache.exists());
        assertEquals("0B", Host.text(a, R.id.tv_clear_cache));

        a.findViewById(R.id.tv_agreement).performClick();
        // The agreement opens as an ACTION_VIEW intent with an http link.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http"));

        a.findViewById(R.id.ll_logout).performClick();
        // Logout must empty the session token and finish the settings screen.
        assertEquals("", prefs.token().get());
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackNeedsEachFieldThenIsSent() {
        Host.signIn("13500000006");
        SuggestionActivity_ a = Robolectric.buildActivity(SuggestionActivity_.class, SuggestionActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // The fields, errors and values arrays line up by index. Each submit made while field i is
        // still empty must show error i, and field i is filled afterwards. After three rounds
        // every field is set.
        int[] fields = {R.id.et_name, R.id.et_phone, R.id.et_content};
        int[] errors = {R.string.activity_suggestion_error_1, R.string.activity_suggestion_error_2, R.string.activity_suggestion_error_3};
        String[] values = {"张三", "13500000006", "播放很流畅"};
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.btn_submit).performClick();
            Host.toast(a.getString(errors[i]));
            assertFalse(a.isFinishing());
            ((EditText) a.findViewById(fields[i])).setText(values[i]);
        }
        // tv_call starts an ACTION_DIAL intent with the fixed tel: number, and the final submit
        // with every field set finishes the screen.
        a.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-55501234", dial.getDataString());
        a.findViewById(R.id.btn_submit).performClick();
        Host.until(a::isFinishing);
    }
}
