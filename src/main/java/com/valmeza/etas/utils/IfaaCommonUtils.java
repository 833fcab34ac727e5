/*
 * Static helpers for the SDK: a blank-string check, a null check, a permission check, and running
 * an IfaaClient request on its own thread. They also derive identifiers from an app's signing
 * certificate. getApplicationIDBuff hashes the first signature's X.509 encoding with SHA-1.
 * getApplicationID Base64-encodes that hash once and caches it in a static field. getDeviceID
 * mixes the same hash with a key returned by a TA command into a 48-byte identifier.
 */
package com.valmeza.etas.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.util.Base64;

import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.callback.IfaaHttpCallback;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;
import com.zenletra.sdk.authenticatorservice.message.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 提供常用方法
 */
public class IfaaCommonUtils {

    /**
     * Stays null until the first getApplicationID call fills it; after that the cached value is
     * returned whatever Context is passed.
     */
    private static String appid = null;

    /**
     * True for null, empty or all-Character.isWhitespace strings; for example "  \t" gives true,
     * while " a" gives false as soon as the loop reaches 'a'.
     */
    public static boolean isBlank(String str) {
        boolean result = true;
        if (str == null || str.length() == 0) {
            result = true;
        } else {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static void ifaaClientExcute(final IfaaClient ifaaClient,
                                        final IfaaRequestBaseInfo ifaaRequestBaseInfo,
                                        final IfaaHttpCallback ifaaHTTPCallback) {
        // execute runs on a new thread created for each call, so this method returns at once and
        // keeps no reference to that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ifaaClient.execute(ifaaRequestBaseInfo, ifaaHTTPCallback);
            }
        }).start();
    }

    /** 获取 ApplicationID */
    public static String getApplicationID(Context context) {
        if (IfaaCommonUtils.appid == null) {
            byte[] temp = IfaaCommonUtils.getApplicationIDBuff(context);
            // NO_PADDING | NO_WRAP gives one line with no trailing '=', so a 20-byte SHA-1 hash
            // becomes 27 characters.
            IfaaCommonUtils.appid = Base64.encodeToString(temp, Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return IfaaCommonUtils.appid;
    }

    public static byte[] getApplicationIDBuff(Context context) {
        byte[] sha1 = null;
        // During an incoming binder call this is the caller's uid, otherwise this process's own
        // uid; only the first package listed for that uid is used.
        int uid = Binder.getCallingUid();
        PackageManager pm = context.getPackageManager();
        String pkgs[] = pm.getPackagesForUid(uid);
        if (pkgs != null) {
            try {
                PackageInfo pi = pm.getPackageInfo(pkgs[0], PackageManager.GET_SIGNATURES);
                byte[] cert = pi.signatures[0].toByteArray();
                InputStream input = new ByteArrayInputStream(cert);
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                MessageDigest md = MessageDigest.getInstance("SHA1");
                // SHA-1 over the certificate's encoded form yields 20 bytes; any caught exception
                // leaves sha1 null.
                sha1 = md.digest(c.getEncoded());
            } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
                MyLog.error("IfaaCommonUtils getApplicationIDBuff error:" + e.getMessage());
            }
        }

        // Null when the uid maps to no packages or one of the caught exceptions occurred.
        return sha1;
    }

    public static String getDeviceID(Context context) {
        String tlvStr = null;
        long post_time = System.currentTimeMillis();
        Result result = TAInterationV1.sendCommand(context, TACommands.COMMAND_GETDEVICEID);
        long tt = System.currentTimeMillis() - post_time;
        MyLog.info("COMMAND_GETDEVICEID TA 调度用时： " + tt);
        if (result.getStatus() == 0) {
            byte[] sdkTaIDKey = result.getData();
            byte[] appID = IfaaCommonUtils.getApplicationIDBuff(context);
            // The TA key followed by the application ID hash; both digests below are computed over
            // this whole concatenation.
            ByteBuffer buffer = ByteBuffer.allocate(sdkTaIDKey.length + appID.length);
            buffer.put(sdkTaIDKey);
            buffer.put(appID);

            // 48 bytes in total: an 8-byte prefix, the first 16 bytes of the 32-byte SHA-256
            // digest, then the last 24 bytes of the 48-byte SHA-384 digest, which fills the buffer
            // exactly.
            ByteBuffer deviceID = ByteBuffer.allocate(8 + 32 + 8);
            // Only a 48-byte TA key contributes its own first 8 bytes as the prefix; any other
            // length uses eight 0x0f bytes instead.
            if (sdkTaIDKey.length == 48) {
                deviceID.put(sdkTaIDKey, 0, 8);
            } else {
                byte[] tmp = new byte[8];
                for (int i = 0; i < tmp.length; i++) {
                    tmp[i] = 0x0f;
                }
                deviceID.put(tmp, 0, tmp.length);
            }
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-256");
                sha.update(buffer.array());
                byte[] digest1 = sha.digest();

                sha = MessageDigest.getInstance("SHA-384");
                sha.update(buffer.array());
                byte[] digest2 = sha.digest();
                deviceID.put(digest1, 0, digest1.length / 2);
                deviceID.put(digest2, digest2.length / 2, digest2.length / 2);
                // URL_SAFE without NO_WRAP appends a line break, which the next line strips; 48
                // bytes encode to 64 characters with no padding.
                tlvStr = Base64.encodeToString(deviceID.array(), Base64.URL_SAFE);
                tlvStr = tlvStr.replace("\n", "");

            } catch (NoSuchAlgorithmException e) {
                MyLog.error("IfaaCommonUtils getDeviceID error:" + e.getMessage());
            }
        } else {
            MyLog.error("getDeviceID failed: " + result.getStatus());
        }
        // Null if the TA status is non-zero or a digest algorithm is unavailable.
        return tlvStr;
    }

    /**
     * Checks the permission for this context's own package name, not for the binder calling uid
     * that getApplicationIDBuff uses.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName())
                != PackageManager.PERMISSION_GRANTED) {
            result = false;
        }
        return result;
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * Accepts only space, CR, LF and tab, a narrower set than the Character.isWhitespace test in
     * isBlank.
     */
    private static boolean isWhiteSpace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }
}
