package com.cyvevio.smallfish.my;

import com.cyvevio.smallfish.SfApplication;

/** The app as Robolectric installs it, unsigned: the biometric init, last in onCreate, needs a signature; these tests use no biometrics. */
public class UnsignedApp extends SfApplication {
    @Override
    public void onCreate() {
        try {
            super.onCreate();
        } catch (NullPointerException unsigned) {
            // ETASManager.IFAAInit reads the signing certificate
        }
    }
}
