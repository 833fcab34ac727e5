/*
 * Screen where the signed-in user registers, uses or skips fingerprint or face authentication
 * through IfaaHelper, with texts and images chosen by ifaaAuthType. initView fills the toolbar,
 * phone number and avatar from the SysUserInfo_ preferences and starts in the register state. It
 * then asks IfaaHelper for the status and switches to the unlock state only when the result is
 * REGISTERED. A successful register stores a per-type flag in the preferences and goes through
 * doFinish, as does the pass button; a successful unlock just closes the screen, and any other
 * result shows the callback title as a toast.
 */
package com.cyvevio.smallfish.activity.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.SfBaseActivity;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.valmeza.etas.IfaaBaseInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_ifaa)
public class IfaaActivity extends SfBaseActivity {

    @AfterViews
    void initView() {
        toolbar.setTitle("");
        if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
            toolbar_title.setText(R.string.activity_ifaa_title_4);
        } else {
            toolbar_title.setText(R.string.activity_ifaa_title);
        }
        setSupportActionBar(toolbar);
        // When skipping is allowed the pass text is shown and no back arrow is set; otherwise the
        // pass text is hidden and the navigation icon closes the screen.
        if (can_pass) {
            tv_pass.setVisibility(View.VISIBLE);
        } else {
            tv_pass.setVisibility(View.GONE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);
        }
        if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
            tv_unlock.setText(R.string.activity_ifaa_title_5);
            tv_register.setText(R.string.activity_ifaa_title_6);
        } else {
            tv_unlock.setText(R.string.activity_ifaa_title_1);
            tv_register.setText(R.string.activity_ifaa_title_3);
        }
        tv_phone.setText(sysUserInfo.u_mobile().get());
        PicassoHelper.Builder(activity).load(sysUserInfo.u_image_url().get()).defaultImage(R.drawable.sf_my_avatar).into(civ_avatar);
        // The screen starts unregistered and the status callback can only switch it to registered,
        // so any other result keeps the register option showing.
        setView(false);
        // The auth type is handed to the helper before the status check and before any auth or
        // register call made from this screen.
        IfaaHelper.getInstance(activity).setIfaaAuthType(ifaaAuthType);
        IfaaHelper.getInstance(activity).checkStatus(new IfaaHelper.IfaaCallback() {
            @Override
            public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                if (result == IfaaHelper.IFAAResult.REGISTERED) {
                    setView(true);
                }
            }
        });
    }

    /**
     * Registered shows unlock and hides register, and unregistered does the reverse; the face type
     * keeps the same image in both states, while fingerprint swaps between the click and normal
     * images.
     */
    void setView(boolean registered) {
        if (registered) {
            if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                iv_ifaa.setImageResource(R.drawable.sf_ifaa_face_normal);
            } else {
                iv_ifaa.setImageResource(R.drawable.sf_ifaa_click);
            }
            tv_unlock.setVisibility(View.VISIBLE);
            tv_register.setVisibility(View.GONE);
        } else {
            if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                iv_ifaa.setImageResource(R.drawable.sf_ifaa_face_normal);
            } else {
                iv_ifaa.setImageResource(R.drawable.sf_ifaa_normal);
            }
            tv_unlock.setVisibility(View.GONE);
            tv_register.setVisibility(View.VISIBLE);
        }
    }

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById(R.id.civ_avatar)
    CircleImageView civ_avatar;
    @ViewById
    ImageView iv_ifaa;
    @ViewById
    TextView tv_unlock;
    @ViewById
    TextView tv_register;
    @ViewById
    TextView tv_phone;
    @ViewById
    TextView tv_pass;

    @Extra
    boolean can_pass;
    /**
     * This default stays when the intent has no auth type extra.
     */
    @Extra
    IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthType = IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;

    @Pref
    SysUserInfo_ sysUserInfo;

    @Click(R.id.tv_unlock)
    void onTvUnlockClick(View view) {
        // Success here calls finish directly rather than doFinish, so unlocking never leads on to
        // the face screen.
        IfaaHelper.getInstance(activity).auth(new IfaaHelper.IfaaCallback() {
            @Override
            public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                // On failure the toast shows the title, not msg.
                switch (result) {
                    case AUTHENTICATION_SUCCESS:
                    case UPDATE_SUCCESS:
                        finish();
                        break;
                    default:
                        ToastHelper.getInstance(activity).showToast(title);
                        break;
                }
            }
        });
    }

    @Click(R.id.tv_register)
    void onTvRegisterClick(View view) {
        IfaaHelper.getInstance(activity).register(new IfaaHelper.IfaaCallback() {
            @Override
            public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                // Only REGISTER_SUCCESS stores a flag, is_use_face for face and is_use_fingerprint
                // otherwise; every other result just shows the title and leaves the screen open.
                if (result == IfaaHelper.IFAAResult.REGISTER_SUCCESS) {
                    if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                        sysUserInfo.is_use_face().put(true);
                    } else {
                        sysUserInfo.is_use_fingerprint().put(true);
                    }
                    doFinish();
                } else {
                    ToastHelper.getInstance(activity).showToast(title);
                }
            }
        });
    }

    @Click(R.id.tv_pass)
    void onTvPassClick(View view) {
        // Skipping still goes through doFinish, so skipping fingerprint still leads on to face
        // setup where the device supports it.
        doFinish();
    }

    /**
     * finish only marks this screen to close, so the follow-up intent can still be started from
     * it. Example: fingerprint type with face support closes this screen and opens a face instance
     * with can_pass true; a face instance closes with no follow-up.
     */
    void doFinish() {
        finish();
        // After fingerprint setup, continue with face setup when the device supports it
        if (ifaaAuthType == IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT && IfaaHelper.isSupportFace(activity.getApplicationContext())) {
            IfaaActivity_.intent(activity).can_pass(true).ifaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE).start();
        }
    }
}
