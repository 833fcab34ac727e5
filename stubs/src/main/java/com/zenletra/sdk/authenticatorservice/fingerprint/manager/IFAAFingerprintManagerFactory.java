// Stand-in for the fingerprint vendor framework's factory: hands out the phone's IFAA manager.
package com.zenletra.sdk.authenticatorservice.fingerprint.manager;

import android.content.Context;

import org.ifaa.android.manager.IFAAManager;

public class IFAAFingerprintManagerFactory {
    private static final IFAAManager MANAGER = new IFAAManager();

    public static IFAAManager getIFAAManager(Context context) {
        return MANAGER;
    }
}
