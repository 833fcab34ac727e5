package com.cyvevio.smallfish.ifaa;

import com.cyvevio.smallfish.SfApplication;
import com.valmeza.etas.TestPhone;

/** The app as a phone installs it: signed before the Application starts the biometric client. */
public class SignedApp extends SfApplication {
    @Override
    public void onCreate() {
        TestPhone.sign(this);
        super.onCreate();
    }
}
