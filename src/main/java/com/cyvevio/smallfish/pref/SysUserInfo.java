/*
 * Keys and default values for the signed-in user's stored settings: token, mobile, name, an int
 * auth level, image URL and three fingerprint or face flags. SysUserInfo_ reads and writes these
 * same keys under the same defaults.
 */
package com.cyvevio.smallfish.pref;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value= SharedPref.Scope.UNIQUE)
public interface SysUserInfo {
    @DefaultString("")
    String token();
    @DefaultString("")
    String u_mobile();
    @DefaultString("")
    String u_name();
    @DefaultInt(0)
    int u_vip_auth();
    /**
     * The default is the four-letter text "null", not a null reference, so an unset image URL
     * reads back as that string.
     */
    @DefaultString("null")
    String u_image_url();
    @DefaultBoolean(false)
    boolean is_use_fingerprint();
    @DefaultBoolean(false)
    boolean is_use_face();

    @DefaultBoolean(false)
    boolean is_auth_fingerprint();
}
