/*
 * Base activity for this app's screens that adds two account helpers. The first is a login check
 * on the token stored in the SysUserInfo_ preferences. The second is a Flowable that fetches the
 * user from CommonRestService with that token and passes the result through the startReading and
 * checkResult transformers. It then caches the name, VIP auth, mobile and avatar address in the
 * same preferences and emits the UserInfo.
 */
package com.cyvevio.smallfish.activity;

import android.text.TextUtils;

import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.jsonbean.UserResultInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

public class SfBaseActivity extends BaseActivity {

    /**
     * Logged in only when the stored token is non-empty, as in SfBaseFragment.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(new SysUserInfo_(this).token().get());
    }

    /**
     * Loads the signed-in user and stores it in the preferences before emitting it, so that the
     * screens that read the preferences show it.
     */
    public Flowable<UserInfo> getUserInfo() {
        // The same preferences object supplies the token for the request and takes the user's
        // fields in map.
        final SysUserInfo_ sysUserInfo = new SysUserInfo_(this);
        return RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .getUserInfo(sysUserInfo.token().getOr(null))
                .compose(ObservableHelper.<UserResultInfo>startReading())
                .compose(ObservableHelper2.<UserResultInfo>checkResult())
                .map(new Function<UserResultInfo, UserInfo>() {
                    @Override
                    public UserInfo apply(UserResultInfo info) throws Exception {
                        UserInfo userInfo = info.getUserInfo();
                        // The preferences are written inside map, so they change only for a result
                        // that reaches this step, and only when the Flowable is subscribed.
                        sysUserInfo.edit()
                                .u_name().put(userInfo.getU_name())
                                .u_vip_auth().put(userInfo.getU_vip_auth())
                                .u_mobile().put(userInfo.getU_mobile())
                                .u_image_url().put(ConstUrls.SERVER_ROOT + userInfo.getU_image_url())
                                .apply();
                        return userInfo;
                    }
                });
    }
}
