/*
 * Lets course screens check sign-in: a user counts as logged in only when the token saved in
 * SysUserInfo_ preferences is neither null nor empty.
 */
package com.cyvevio.smallfish.fragment;

import android.text.TextUtils;

import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.fragment.BaseFragment;

public class SfBaseFragment extends BaseFragment {
    public boolean isLogin() {
        SysUserInfo_ sysUserInfo = new SysUserInfo_(activity);
        if (TextUtils.isEmpty(sysUserInfo.token().get())) {
            return false;
        } else {
            return true;
        }
    }
}
