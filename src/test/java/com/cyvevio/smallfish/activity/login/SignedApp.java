package com.cyvevio.smallfish.activity.login;

import com.cyvevio.smallfish.SfApplication;
import com.valmeza.etas.TestPhone;

/** The app as installed on a phone: signed before it starts (Robolectric installs it unsigned). */
public class SignedApp extends SfApplication {
    @Override
    public void onCreate() {
        TestPhone.setUp();
        super.onCreate();
    }
}
