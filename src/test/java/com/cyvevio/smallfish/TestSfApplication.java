package com.cyvevio.smallfish;

import com.valmeza.etas.TestPhone;

import stubserver.FishServer;

/**
 * The app as a phone starts it, in every Robolectric test (robolectric.properties): the stand-in
 * server runs before anything reads the server root, and the package is signed, as on a phone,
 * before the biometric client reads its signature.
 */
public class TestSfApplication extends SfApplication {

    @Override
    public void onCreate() {
        FishServer.start();
        TestPhone.sign(this);
        super.onCreate();
    }
}
