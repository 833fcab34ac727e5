package com.cyvevio.smallfish.activity.course;

import com.cyvevio.smallfish.SfApplication;
import com.valmeza.etas.TestPhone;

import stubserver.FishServer;

/** The app as a phone runs it against the stand-in server: signed before it starts (Robolectric installs it unsigned). */
public class SignedApp extends SfApplication {
    @Override
    public void onCreate() {
        FishServer.start(); // before anything reads ConstUrls
        TestPhone.setUp();
        super.onCreate();
    }
}
