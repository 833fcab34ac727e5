/*
 * Reads and writes the user settings under the same keys and defaults as SysUserInfo, in a private
 * SharedPreferences file named "SysUserInfo". Getters return typed field wrappers, each bound to
 * one key and its default. Writes go through SysUserInfoEditor_, which edit() creates over the
 * same preferences. A key string must be spelled identically in the getter and the editor method,
 * or values written under one name are never read back under the other.
 */
package com.cyvevio.smallfish.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class SysUserInfo_
    extends SharedPreferencesHelper
{


    public SysUserInfo_(Context context) {
        // MODE_PRIVATE limits the file to this app. Every instance built from any Context opens
        // the same "SysUserInfo" file, so all instances see the same values.
        super(context.getSharedPreferences("SysUserInfo", Context.MODE_PRIVATE));
    }

    /**
     * Each call returns a new editor over the shared preferences. Values set through its fields
     * are only written to storage when the editor's apply() is called.
     */
    public SysUserInfoEditor_ edit() {
        return new SysUserInfoEditor_(getSharedPreferences());
    }

    /**
     * Each call builds a new wrapper. An empty default means a missing token reads as "".
     */
    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField u_mobile() {
        return stringField("u_mobile", "");
    }

    public StringPrefField u_name() {
        return stringField("u_name", "");
    }

    public IntPrefField u_vip_auth() {
        return intField("u_vip_auth", 0);
    }

    /**
     * This default must stay "null" to match SysUserInfo, or code testing for the literal string
     * "null" will stop seeing unset URLs.
     */
    public StringPrefField u_image_url() {
        return stringField("u_image_url", "null");
    }

    public BooleanPrefField is_use_fingerprint() {
        return booleanField("is_use_fingerprint", false);
    }

    public BooleanPrefField is_use_face() {
        return booleanField("is_use_face", false);
    }

    public BooleanPrefField is_auth_fingerprint() {
        return booleanField("is_auth_fingerprint", false);
    }

    /**
     * The constructor is package-private, so outside code gets an editor only through edit().
     * Every field it returns hands this editor back from its setters, so several keys can be set
     * in one chain before apply().
     */
    public static final class SysUserInfoEditor_
        extends EditorHelper<SysUserInfoEditor_>
    {

        SysUserInfoEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<SysUserInfoEditor_> token() {
            return stringField("token");
        }

        public StringPrefEditorField<SysUserInfoEditor_> u_mobile() {
            return stringField("u_mobile");
        }

        public StringPrefEditorField<SysUserInfoEditor_> u_name() {
            return stringField("u_name");
        }

        public IntPrefEditorField<SysUserInfoEditor_> u_vip_auth() {
            return intField("u_vip_auth");
        }

        public StringPrefEditorField<SysUserInfoEditor_> u_image_url() {
            return stringField("u_image_url");
        }

        public BooleanPrefEditorField<SysUserInfoEditor_> is_use_fingerprint() {
            return booleanField("is_use_fingerprint");
        }

        public BooleanPrefEditorField<SysUserInfoEditor_> is_use_face() {
            return booleanField("is_use_face");
        }

        public BooleanPrefEditorField<SysUserInfoEditor_> is_auth_fingerprint() {
            return booleanField("is_auth_fingerprint");
        }

    }

}
