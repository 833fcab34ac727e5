/*
 * Drives the splash screen: it fetches start data from the server, shows the first image, and
 * decides whether to ask for an upgrade before moving on. Control runs from getData, through the
 * update dialog or straight on, to toNext. toNext shows the agreement dialog until has_shown is
 * set, and otherwise calls nextActivity. nextActivity requests the phone-state permission, waits
 * two seconds and opens the ads screen. The private "first_start" preferences hold has_shown,
 * which only the agree button sets, so the agreement returns on each launch until accepted.
 * adsInfo comes from the server reply and is handed to the ads screen.
 */
package com.cyvevio.smallfish.activity.start;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.StartImageInfo;
import com.cyvevio.smallfish.net.jsonbean.StartInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.service.UpgradeService_;
import com.lanbedex.common.base.utils.CollectInfo.AppVersionInfo;
import com.lanbedex.common.base.utils.CollectInfo.CollectInfoHelper;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 闪屏界面
 */
@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity {

    /**
     * Bound by the generated subclass before initView runs; onNext loads the first start image
     * into it.
     */
    @ViewById
    ImageView iv_image;

    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * Second image from the start data; it stays null when getData fails and is passed on
     * unchanged.
     */
    StartImageInfo adsInfo;
    /**
     * Opened in initView; toNext reads has_shown from it and the agree button writes it.
     */
    SharedPreferences spf;

    @AfterViews
    void initView() {
        // Must be set before getData, because every outcome of the request reaches toNext, which
        // reads spf.
        spf = getSharedPreferences("first_start", MODE_PRIVATE);
        getData();
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user can only agree, which records
     * has_shown and continues, or disagree, which closes this screen.
     */
    void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        ConstraintLayout parent = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.dialog_agreement,null,false);

        TextView tv_dialog_message = (TextView) parent.getViewById(R.id.tv_dialog_message);

        Button btn_disagree = (Button) parent.getViewById(R.id.btn_disagree);
        Button btn_agree = (Button) parent.getViewById(R.id.btn_agree);

        // str carries the spans, while msg is a plain copy of the same text used only to find span
        // offsets, so both must be edited together or the links shift.
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append("欢迎使用小鱼取经，我们非常重视您的隐私保护和个人信息保护，为了更好地保障您的个人权益，在您使用小鱼取经之前，请认真阅读《用户协议》以及《隐私协议》的全部条款，以便您了解我们如何向您提供服务，我们将严格按照各项条款，为您提供更好的服务。\n" +
                "如您同意此政策，请点击“同意”。我们会严格按照法律法规要求，采取相应的安全保护措施，尽全力保护您的个人信息安全。");
        String msg = "欢迎使用小鱼取经，我们非常重视您的隐私保护和个人信息保护，为了更好地保障您的个人权益，在您使用小鱼取经之前，请认真阅读《用户协议》以及《隐私协议》的全部条款，以便您了解我们如何向您提供服务，我们将严格按照各项条款，为您提供更好的服务。\n" +
                "如您同意此政策，请点击“同意”。我们会严格按照法律法规要求，采取相应的安全保护措施，尽全力保护您的个人信息安全。";

        // 第一个《》为用户协议，最后一个《》为隐私协议
        final int startpos1 = msg.indexOf("《");
        // Adding 1 makes the end exclusive yet still covers the closing bracket; if 《 sat at index
        // 56 and 》 at 61, the span would be [56, 62).
        final int endpos1 = msg.indexOf("》") + 1;
        // lastIndexOf selects the second bracket pair; with exactly two pairs in msg, the two
        // spans do not overlap.
        final int startpos2 = msg.lastIndexOf("《");
        final int endpos2 = msg.lastIndexOf("》") + 1;

        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri url = Uri.parse("http://www.vendor.example/yinsihtml/indexagreement.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        }, startpos1, endpos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Uri url = Uri.parse("http://www.vendor.example/yinsihtml/index.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intent);
            }
        }, startpos2, endpos2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        tv_dialog_message.setMovementMethod(LinkMovementMethod.getInstance());
        tv_dialog_message.setText(str);
        // A transparent highlight hides the coloured flash that a tapped link would otherwise
        // show.
        tv_dialog_message.setHighlightColor(getResources().getColor(android.R.color.transparent));

        builder.setView(parent);
        // The dialog is shown before the listeners are attached; the shared listener captures this
        // final reference to dismiss it.
        final AlertDialog dialog =  builder.create();
        dialog.show();

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if(id == R.id.btn_agree)
                {
                    dialog.dismiss();
                    // apply writes to disk asynchronously but updates the in-memory value at once,
                    // so later reads of has_shown see true.
                    SharedPreferences.Editor edit = spf.edit();
                    edit.putBoolean("has_shown",true);
                    edit.apply();
                    nextActivity();

                }else if (id == R.id.btn_disagree)
                {
                    // Only this activity finishes, and has_shown stays false, so the agreement
                    // appears again on the next launch.
                    finish();
                }
            }
        };

        btn_disagree.setOnClickListener(click);
        btn_agree.setOnClickListener(click);
    }



    @SuppressWarnings("unchecked")
    void getData() {
        // Sends the start request with the stored token, or null when none is stored, and delivers
        // the result on the main thread.
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .begin(sysUserInfo.token().getOr(null))
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<StartInfo>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The app goes on without the start data: no splash image, ad or update.
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                        // Failure skips the image, the ads data and the update check, but still
                        // reaches the agreement or the next screen.
                        toNext();
                    }

                    @Override
                    public void onNext(final StartInfo info) {
                        // The server sends a relative image path, which is joined to the server
                        // root here.
                        PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + info.getImage_one().getS_image_url()).into(iv_image);

                        adsInfo = info.getImage_two();
                        // The prompt appears only when the server's version code is strictly
                        // greater than the installed one; server 12 against installed 11 prompts,
                        // while 11 against 11 goes straight to toNext.
                        if (info.getVersion().getV_code() > CollectInfoHelper.getInfo(AppVersionInfo.class).getInteger("versionCode")) {
                            ColoredAlertDialog alertDialog = new ColoredAlertDialog(activity);
                            alertDialog.setTitle(R.string.version_title);
                            alertDialog.setMessage(info.getVersion().getV_update_info());
                            // Type 0 is an optional update: cancelling or pressing the negative
                            // button both dismiss the dialog and continue through toNext.
                            if (info.getVersion().getV_update_type().equals(0)) {
                                alertDialog.setCancelable(true);
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        toNext();
                                    }
                                });
                                alertDialog.setNegativeButton(getString(R.string.version_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        toNext();
                                    }
                                });
                            } else {
                                // Any other type forces the update: back cannot close the dialog,
                                // and the negative button closes every activity in the stack.
                                alertDialog.setOnCancelListener(null);
                                alertDialog.setCancelable(false);
                                alertDialog.setNegativeButton(getString(R.string.version_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityStackManager.getInstance().finishAllActivity();
                                    }
                                });
                            }
                            alertDialog.setPositiveButton(getString(R.string.version_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the server's download URL to the upgrade service.
                                    UpgradeService_.intent(activity).DownloadUrl("更新版本", "", info.getVersion().getV_download_url()).start();
                                }
                            });
                            alertDialog.show();

                        } else {
                            toNext();
                        }
                    }
                });
    }



    void toNext()
    {
        // The default is false, so a fresh install shows the agreement first.
        if(spf.getBoolean("has_shown",false))
        {
            nextActivity();
        }else {
            showDialog();
        }
    }

    void nextActivity()
    {
        // The callback runs whether or not the permission is granted, so navigation never waits on
        // the user's choice beyond this answer.
        new RxPermissions(activity)
                .request(Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (!granted) {
                            // When the permission is denied, it is requested once more through
                            // ActivityCompat with request code 100, and the timer below starts
                            // without waiting for that result.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
                        }
                        // Keeps the splash visible for two seconds, then runs the navigation on
                        // the main thread.
                        Observable.timer(2, TimeUnit.SECONDS)
                                .subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) {
                                        AdsActivity_.intent(activity).adsInfo(adsInfo).start();
                                        // Clears the fingerprint-auth flag on each pass through
                                        // the splash, before this screen finishes.
                                        sysUserInfo.is_auth_fingerprint().put(false);
                                        finish();
                                    }
                                });
                    }
                });
    }
}
