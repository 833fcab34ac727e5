/*
 * Robolectric tests of the app's start against FishServer: the first-start agreement, update
 * prompts driven by the server's version data, the ad countdown to home, a start whose begin
 * request fails, and the home tabs. The helpers read ShadowDialog's record of shown dialogs, which
 * keeps dismissed dialogs too, so agreement counts add up over a test. Waits go through Host.until
 * with a condition, and one test edits FishServer's shared JSON and puts the version values back
 * in a finally block.
 */
package com.cyvevio.smallfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.activity.login.LoginActivity_;
import com.cyvevio.smallfish.activity.start.AdsActivity_;
import com.cyvevio.smallfish.activity.start.StartActivity_;
import com.cyvevio.smallfish.fragment.home.MemberFragment;
import com.cyvevio.smallfish.fragment.home.MyFragment;
import com.cyvevio.smallfish.net.jsonbean.StartImageInfo;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import com.lanbedex.common.base.service.UpgradeService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.FishServer;

/**
 * The start of the app against the stand-in server: splash, agreement, update prompt, ad and home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The agreement dialogs shown so far, oldest first. */
    static List<Dialog> agreements() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Agreement dialogs are told apart by their tv_dialog_message view, not by their
            // class.
            if (dialog.findViewById(R.id.tv_dialog_message) != null) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    static Dialog newAgreement(int before) throws Exception {
        // Index before is the first dialog beyond those already counted; newAgreement(1) after one
        // refusal returns the second agreement.
        Host.until(() -> agreements().size() > before);
        return agreements().get(before);
    }

    static AlertDialog updatePrompt() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The first AlertDialog still showing, so an earlier prompt that was dismissed is
            // skipped; null when none shows.
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void firstStartAsksForTheAgreementOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        // Refusing the agreement finishes the start activity.
        StartActivity_ refused = Robolectric.buildActivity(StartActivity_.class).setup().get();
        newAgreement(0).findViewById(R.id.btn_disagree).performClick();
        assertTrue(refused.isFinishing());

        final StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        final ImageView splash = start.findViewById(R.id.iv_image);
        // A second agreement appears, so refusing did not record the first start; the splash image
        // loads while it is open.
        Dialog dialog = newAgreement(1);
        Host.until(() -> splash.getDrawable() != null);
        TextView message = dialog.findViewById(R.id.tv_dialog_message);
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Each of the two links must start an ACTION_VIEW activity; getNextStartedActivity takes
        // the intent out, so each pass checks its own link.
        for (ClickableSpan link : links) {
            link.onClick(message);
            assertEquals(Intent.ACTION_VIEW, shadowOf(start).getNextStartedActivity().getAction());
        }
        // Agreeing stores has_shown in the first_start preferences and leads on to the ad screen.
        dialog.findViewById(R.id.btn_agree).performClick();
        assertTrue(app.getSharedPreferences("first_start", 0).getBoolean("has_shown", false));
        Host.started(AdsActivity_.class);

        // A third start goes straight to the ads and shows no agreement, leaving the count at 2.
        Robolectric.buildActivity(StartActivity_.class).setup();
        Host.started(AdsActivity_.class);
        assertEquals(2, agreements().size());
    }

    @Test
    public void newerVersionPromptsForTheUpdate() throws Exception {
        // The version object is the server's live data, so these edits change what the start
        // request returns until the finally block resets them.
        JsonObject version = FishServer.start().data.getAsJsonObject("version");
        try {
            // With v_code 2 and v_update_type 0, declining the prompt lets the start go on to the
            // agreement.
            version.addProperty("v_code", 2);
            version.addProperty("v_update_type", 0);
            Robolectric.buildActivity(StartActivity_.class).setup();
            Host.until(() -> updatePrompt() != null);
            updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            newAgreement(0);

            // With v_update_type 1, accepting starts UpgradeService_ with a download URL built
            // from the server root; idling the main looper runs the posted work first.
            version.addProperty("v_update_type", 1);
            Robolectric.buildActivity(StartActivity_.class).setup();
            Host.until(() -> updatePrompt() != null);
            updatePrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(UpgradeService_.class.getName(), service.getComponent().getClassName());
            assertEquals(FishServer.start().root() + "download/smallfish.apk", service.getStringExtra("downloadUrl"));

            // Declining the same type 1 prompt finishes the start activity.
            StartActivity_ forced = Robolectric.buildActivity(StartActivity_.class).setup().get();
            Host.until(() -> updatePrompt() != null);
            updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(forced.isFinishing());
        } finally {
            version.addProperty("v_code", 1);
            version.addProperty("v_update_type", 0);
        }
    }

    @Test
    public void adCountsDownToHome() throws Exception {
        StartImageInfo ad = new StartImageInfo();
        ad.setS_image_url("images/ad.png");
        Intent intent = AdsActivity_.intent(RuntimeEnvironment.getApplication()).adsInfo(ad).get();

        // Only created here, so the watcher is attached before the countdown text changes.
        ActivityController<AdsActivity_> controller = Robolectric.buildActivity(AdsActivity_.class, intent).create();
        final AdsActivity_ ads = controller.get();
        final List<String> counts = new ArrayList<>();
        ((TextView) ads.findViewById(R.id.tv_skip)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Records every text the skip label shows, in order.
                counts.add(s.toString());
            }
        });
        controller.start().resume().visible();
        final ImageView image = ads.findViewById(R.id.iv_image);
        Host.started(HomeActivity_.class);
        Host.until(() -> image.getDrawable() != null);
        // Over the whole run, the label showed exactly the texts for 3, 2 and 1, in that order.
        assertEquals(Arrays.asList(ads.getString(R.string.activity_ads_title_1, 3),
                ads.getString(R.string.activity_ads_title_1, 2), ads.getString(R.string.activity_ads_title_1, 1)), counts);

        AdsActivity_ skipped = Robolectric.buildActivity(AdsActivity_.class, intent).setup().get();
        // Tapping skip starts home and finishes the ad screen.
        skipped.findViewById(R.id.tv_skip).performClick();
        Host.started(HomeActivity_.class);
        assertTrue(skipped.isFinishing());

        ActivityController<AdsActivity_> left = Robolectric.buildActivity(AdsActivity_.class, intent).setup();
        // After back and destroy, the started list is cleared and 3500 ms of real time pass, which
        // checks that no countdown left behind still opens an activity.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        long end = System.currentTimeMillis() + 3500;
        Host.until(() -> System.currentTimeMillis() > end);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedStartGoesOnWithoutItsData() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The begin request fails while the start activity is built; the agreement, the ads and
        // home must still follow.
        Host.failing("api/start/begin.fish", () -> Robolectric.buildActivity(StartActivity_.class).setup().get());
        newAgreement(0).findViewById(R.id.btn_agree).performClick();
        Host.open(AdsActivity_.class);
        Host.started(HomeActivity_.class);
    }

    @Test
    public void homeShowsItsFourTabs() throws Exception {
        final HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.tabs);
        // Expected titles in tab order; each tab's custom view must show its title and an icon.
        int[] titles = {R.string.activity_home_tab_home, R.string.activity_home_tab_member,
                R.string.activity_home_tab_studying, R.string.activity_home_tab_my};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(home.getString(titles[i]),
                    ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_text)).getText().toString());
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.iv_icon)).getDrawable());
        }
        assertEquals(0, tabs.getSelectedTabPosition());

        final AbsListView buttons = home.findViewById(R.id.cgv_button);
        final AbsListView recommended = home.findViewById(R.id.clv_excellent_course);
        final LinearLayout categories = home.findViewById(R.id.ll_course);
        final AbsListView vip = Host.fragment(home, MemberFragment.class).findViewById(R.id.lv_list);
        // Waits until the button grid, the recommended courses and the member fragment's list all
        // have data.
        Host.until(() -> buttons.getCount() > 0 && recommended.getCount() > 0 && vip.getCount() > 0);
        assertNotNull(((SliderLayout) home.findViewById(R.id.indicate_view)).getCurrentSlider());
        // 8 buttons, one category row for each server category, and at most 10 VIP entries.
        assertEquals(8, buttons.getCount());
        assertEquals(FishServer.start().data.getAsJsonArray("categories").size(), categories.getChildCount());
        assertTrue(vip.getCount() <= 10);

        // Selecting the studying tab starts the login screen and leaves the home tab selected.
        tabs.getTabAt(2).select();
        Host.started(LoginActivity_.class);
        assertEquals(0, tabs.getSelectedTabPosition());
        // The my tab shows the fragment_my_title_7 text in its name field.
        tabs.getTabAt(3).select();
        assertEquals(home.getString(R.string.fragment_my_title_7),
                ((TextView) Host.fragment(home, MyFragment.class).findViewById(R.id.tv_name)).getText().toString());
    }
}
