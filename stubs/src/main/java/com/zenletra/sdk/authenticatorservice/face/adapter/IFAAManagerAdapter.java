// Stand-in for the face vendor framework's IFAA adapter: one enrolled face, and the face trusted app's tokens.
package com.zenletra.sdk.authenticatorservice.face.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.zenletra.sdk.authenticatorservice.face.adapter.ta.TAInterationV1;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands;

public class IFAAManagerAdapter {
    private static IFAAManagerAdapter instance;
    private final Context context;

    private IFAAManagerAdapter(Context context) {
        this.context = context;
    }

    public static synchronized IFAAManagerAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new IFAAManagerAdapter(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isSupportIFAAManager() {
        return true;
    }

    /** The phone's id, from the key of its TEE. */
    public String getDeviceID() {
        byte[] key = com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1
                .sendCommand(context, TACommands.COMMAND_GETDEVICEID).getData();
        return Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** 2 when the face trusted app holds the token, else 0. */
    public int getUserStatus(String token) {
        return TAInterationV1.TOKENS.contains(token) ? 2 : 0;
    }

    public int getEnabled(int authType) {
        return 1;
    }

    /** The ids of the enrolled faces: one. */
    public int[] getIDList(int authType) {
        return new int[]{1};
    }

    /** There is no system enrolment screen on this phone. */
    public void startBIOManager(int authType) {
    }
}
