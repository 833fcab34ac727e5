/*
 * Settings screen for the signed-in user. It shows the profile, app version, cache size and
 * biometric switches from the SysUserInfo_ preferences. It lets the user change avatar and
 * nickname, clear the video cache, toggle fingerprint or face login, and log out. Views are bound
 * before initView runs; initView fills the static text and calls initData, and onResume re-reads
 * the two biometric flags each time the screen returns. Avatar and nickname changes both end in
 * setData, which sends a field map to updateUserInfo and writes the returned user back to the
 * screen and preferences; picker and editor results come back through REQUEST_IMAGE and
 * REQUEST_NICKNAME.
 */
package com.cyvevio.smallfish.activity.my;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.login.IfaaActivity_;
import com.cyvevio.smallfish.activity.login.IfaaHelper;
import com.cyvevio.smallfish.activity.start.ColoredAlertDialog;
import com.cyvevio.smallfish.net.jsonbean.AttachInfo;
import com.cyvevio.smallfish.net.jsonbean.UserResultInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.utils.CollectInfo.AppVersionInfo;
import com.lanbedex.common.base.utils.CollectInfo.CollectInfoHelper;
import com.lanbedex.common.base.utils.FileHelper;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.FileSizeUtil;
import com.lanbedex.common.util.FileUtils;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.valmeza.etas.IfaaBaseInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import id.zelory.compressor.Compressor;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    /**
     * Request code for the image picker; the subclass's onActivityResult routes code 3 to
     * onImageResult, so the two values must stay equal.
     */
    private static final int REQUEST_IMAGE = 3;

    /**
     * Request code for the nickname editor; the subclass routes code 4 to onNicknameResult, so the
     * two values must stay equal.
     */
    private static final int REQUEST_NICKNAME = 4;

    @ViewById
    Toolbar toolbar;

    @ViewById
    TextView tv_agreement;

    @ViewById
    TextView tv_secret;

    @ViewById
    TextView toolbar_title;

    @ViewById(R.id.civ_avatar)
    CircleImageView civ_avatar;

    @ViewById
    TextView tv_nickname;

    @ViewById
    TextView tv_version;

    @ViewById
    TextView tv_clear_cache;

    @ViewById
    TextView tv_phone;

    @ViewById
    CheckBox cb_use_fingerprint;

    @ViewById
    CheckBox cb_use_face;

    @ViewById
    LinearLayout ll_use_fingerprint;

    @ViewById
    LinearLayout ll_use_face;

    /**
     * Preference store with the user's name, mobile, avatar URL, token and biometric flags; it is
     * read by most actions here and rewritten by setData, the biometric toggles and logout.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * Runs once the views are bound. The empty toolbar title keeps the default label from showing,
     * so only the separate toolbar_title text appears. Fingerprint and face rows are hidden on
     * devices without that support, so their click handlers can only be reached where the
     * capability exists.
     */
    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_setting_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);
        // Formats the versionName collected for the app into the activity_setting_title_6 string.
        tv_version.setText(getString(R.string.activity_setting_title_6, CollectInfoHelper.getInfo(AppVersionInfo.class).getString("versionName")));
        // Shows the current size of the video_cache folder; the clear-cache dialog recomputes it
        // from the same path after deleting.
        tv_clear_cache.setText(FileSizeUtil.getAutoFileOrFilesSize(FileHelper.getPath("video_cache")));
        ll_use_fingerprint.setVisibility(IfaaHelper.isSupportFingerprint(activity.getApplicationContext()) ? View.VISIBLE : View.GONE);
        ll_use_face.setVisibility(IfaaHelper.isSupportFace(activity.getApplicationContext()) ? View.VISIBLE : View.GONE);
        initData();
    }

    /**
     * Fills nickname, phone and avatar from preferences. setData stores the avatar URL with
     * SERVER_ROOT already prefixed, so the stored value is loaded as is; the default avatar
     * drawable is used as the fallback.
     */
    void initData() {
        tv_nickname.setText(sysUserInfo.u_name().get());
        tv_phone.setText(sysUserInfo.u_mobile().get());
        PicassoHelper.Builder(activity)
                .load(sysUserInfo.u_image_url().get())
                .defaultImage(R.drawable.sf_my_avatar)
                .into(civ_avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checkbox state is refreshed here, not in initView, so a flag changed while another
        // screen (such as IfaaActivity_) was in front shows when this one returns.
        cb_use_fingerprint.setChecked(sysUserInfo.is_use_fingerprint().get());
        cb_use_face.setChecked(sysUserInfo.is_use_face().get());
    }

    /**
     * Hands the agreement page address to whatever app handles ACTION_VIEW; nothing is shown
     * in-app.
     */
    @Click(R.id.tv_agreement)
    void onAgreementClick(View view) {
        Uri uri = Uri.parse("http://www.appsite.example/yinsihtml/indexagreement.html");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the second web page in an external viewer, the same way onAgreementClick does.
     */
    @Click(R.id.tv_secret)
    void onSecretClick(View view) {
        Uri uri = Uri.parse("http://www.appsite.example/yinsihtml/index.html");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Starts the picker in single-selection mode with the camera option and an empty preselection;
     * the chosen path comes back to onImageResult under REQUEST_IMAGE.
     */
    @Click(R.id.civ_avatar)
    void onCivAvatarClick(View view) {
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        selector.single();
        selector.origin(new ArrayList<>());
        selector.start(activity, REQUEST_IMAGE);
    }

    @OnActivityResult(REQUEST_IMAGE)
    protected void onImageResult(final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String path = data.getStringArrayListExtra("select_result").get(0);
            PicassoHelper.Builder(activity)
                    .load(path)
                    .into(civ_avatar);
            civ_avatar.setTag(path);
            doUploadImage();
        }
    }

    /**
     * Uploads the picked image, then records its server address as the user's avatar. The path
     * travels in the view's tag, so nothing happens if no image was picked. The file is compressed
     * from the original path, wrapped in a Pair with 0 as its first value, and passed to
     * ObservableHelper2.uploadFile with the token and a picFile field; the result is delivered on
     * the main thread.
     */
    void doUploadImage() {
        if (civ_avatar.getTag() != null) {
            String path = civ_avatar.getTag().toString();
            Map<String, String> data = new HashMap<>();
            // The form field carries the name of the original file, not of the compressed copy.
            data.put("picFile", FileUtils.getFilename(path));
            Flowable.just(path)
                    .map(new Function<String, Pair<Integer, File>>() {
                        @Override
                        public Pair<Integer, File> apply(String imgPath) throws Exception {
                            Compressor compressor = new Compressor(activity);
                            return new Pair<>(0, compressor.compressToFile(new File(imgPath)));
                        }
                    })
                    .compose(ObservableHelper2.uploadFile(sysUserInfo.token().getOr(null), data))
                    .compose(ObservableHelper.toMainThread())
                    .subscribe(new RestSubscriber<AttachInfo>() {
                        @Override
                        public void onNext(AttachInfo attachInfo) {
                            Map<String, String> data = new HashMap<>();
                            data.put("image_url", attachInfo.getImage());
                            setData(data);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The picture was not saved, so the stored avatar shows again.
                            PicassoHelper.Builder(activity)
                                    .load(sysUserInfo.u_image_url().get())
                                    .defaultImage(R.drawable.sf_my_avatar)
                                    .into(civ_avatar);
                            ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Opens the text editor prefilled with the current nickname and the editor's hint; the edited
     * value comes back under REQUEST_NICKNAME.
     */
    @Click(R.id.ll_nickname)
    void onLlNicknameClick(View view) {
        ModifyTextActivity_.intent(activity).title_name(getString(R.string.activity_setting_title_7)).edit_text(tv_nickname.getText().toString()).edit_hint(getString(R.string.activity_setting_title_8)).startForResult(REQUEST_NICKNAME);
    }

    @OnActivityResult(REQUEST_NICKNAME)
    void onNicknameResult(final int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Map<String, String> datas = new HashMap<>();
            datas.put("name", data.getStringExtra("text"));
            setData(datas);
        }
    }

    /**
     * Sends a partial profile update with the stored token; the callers here send either name or
     * image_url. The reply passes through startReading and checkResult before reaching the main
     * thread. On success the reply's user info, not the sent map, is what gets shown: nickname and
     * avatar are redrawn, and name, VIP auth, mobile and avatar URL are saved. The relative image
     * URL is prefixed with SERVER_ROOT both for display and for storage, which is why initData
     * loads the stored value directly.
     */
    void setData(Map<String, String> data) {
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .updateUserInfo(sysUserInfo.token().getOr(null), data)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<UserResultInfo>() {
                    @Override
                    public void onNext(UserResultInfo info) {
                        // A null reply leaves both the screen and the preferences untouched.
                        if (info != null) {
                            tv_nickname.setText(info.getUserInfo().getU_name());
                            PicassoHelper.Builder(activity)
                                    .load(ConstUrls.SERVER_ROOT + info.getUserInfo().getU_image_url())
                                    .into(civ_avatar);
                            sysUserInfo.edit()
                                    .u_name().put(info.getUserInfo().getU_name())
                                    .u_vip_auth().put(info.getUserInfo().getU_vip_auth())
                                    .u_mobile().put(info.getUserInfo().getU_mobile())
                                    .u_image_url().put(ConstUrls.SERVER_ROOT + info.getUserInfo().getU_image_url())
                                    .apply();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks for confirmation before deleting the video cache; the negative button only dismisses.
     * After deletion the size is read again from the same folder path, so the label shows whatever
     * remains.
     */
    @Click(R.id.ll_clear_cache)
    void onLlClearCacheClick(View view) {
        ColoredAlertDialog dialog = new ColoredAlertDialog(activity);
        dialog.setTitle(R.string.activity_setting_title_4);
        dialog.setMessage(getString(R.string.activity_setting_title_10));
        dialog.setNegativeButton(getString(R.string.dialog_exchange_title_1), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.activity_setting_title_11), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileUtils.deleteRecursively(FileHelper.getPath("video_cache"));
                tv_clear_cache.setText(FileSizeUtil.getAutoFileOrFilesSize(FileHelper.getPath("video_cache")));
            }
        });
        dialog.show();
    }

    @Click(R.id.ll_use_fingerprint)
    void onLlUseFingerprintClick(View view) {
        if (cb_use_fingerprint.isChecked()) {
            cb_use_fingerprint.setChecked(false);
            sysUserInfo.is_use_fingerprint().put(false);
        } else {
            IfaaHelper.getInstance(activity).setIfaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
            IfaaHelper.getInstance(activity).checkStatus(new IfaaHelper.IfaaCallback() {
                @Override
                public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                    if (result == IfaaHelper.IFAAResult.REGISTERED) {
                        cb_use_fingerprint.setChecked(true);
                        sysUserInfo.is_use_fingerprint().put(true);
                    } else {
                        IfaaActivity_.intent(activity)
                                .can_pass(false)
                                .ifaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT)
                                .start();
                    }
                }
            });
        }
    }

    @Click(R.id.ll_use_face)
    void onLlUseFaceClick(View view) {
        if (cb_use_face.isChecked()) {
            cb_use_face.setChecked(false);
            sysUserInfo.is_use_face().put(false);
        } else {
            IfaaHelper.getInstance(activity).setIfaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
            IfaaHelper.getInstance(activity).checkStatus(new IfaaHelper.IfaaCallback() {
                @Override
                public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                    if (result == IfaaHelper.IFAAResult.REGISTERED) {
                        cb_use_face.setChecked(true);
                        sysUserInfo.is_use_face().put(true);
                    } else {
                        IfaaActivity_.intent(activity)
                                .can_pass(false)
                                .ifaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE)
                                .start();
                    }
                }
            });
        }
    }

    /**
     * Biometric registration is removed only if checkStatus reports REGISTERED; the helper takes
     * the user from prefs, so prefs, including the token, are cleared after it.
     */
    @Click(R.id.ll_logout)
    void onLlLogoutClick(View view) {
        // Biometric cleanup is only attempted on devices that support fingerprint or face; on
        // other devices, logout is just the preference clear and finish.
        if (IfaaHelper.isSupportFingerprint(activity.getApplicationContext())
                || IfaaHelper.isSupportFace(activity.getApplicationContext())) {
            IfaaHelper.getInstance(activity).checkStatus(new IfaaHelper.IfaaCallback() {
                @Override
                public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                    if (result == IfaaHelper.IFAAResult.REGISTERED) {
                        IfaaHelper.getInstance(activity).unRegister(new IfaaHelper.IfaaCallback() {
                            @Override
                            public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                                // Only a failed unregister is reported, using the callback's title
                                // as the toast text.
                                if (result != IfaaHelper.IFAAResult.UNREGISTER_SUCCESS) {
                                    ToastHelper.getInstance(activity).showToast(title);
                                }
                            }
                        });
                    }
                }
            });
        }
        // Clearing preferences removes the token, the stored profile and both biometric flags
        // before the screen closes.
        sysUserInfo.clear();
        finish();
    }


}
