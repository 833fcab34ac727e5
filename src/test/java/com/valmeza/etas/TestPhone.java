package com.valmeza.etas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.util.Base64;

import com.zenletra.sdk.authenticatorservice.fingerprint.FingerprintAuthenticator;

import org.ifaa.android.manager.face.IFAAFaceManager;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone for biometric tests: Robolectric installs the app unsigned, while the IFAA appid is the SHA-1 of
 * the signing certificate, so this installs it signed (a self-signed test certificate); both sensors match.
 */
public final class TestPhone {
    private static final String CERT = "MIIBfjCCASWgAwIBAgIUf0RTqNLLeiEkdK7gaVpwIzaSvNEwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJc21hbGxmaXNoMCAXDTI2MTIxNzIyNDczOFoYDzIxMjYxMTIzMjI0NzM4WjAUMRIwEAYDVQQDDAlzbWFsbGZpc2gwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQAqbdoBzZplw/mmdn6HgmXggRAsUHmVxUXgAUKXKpx/k4411nZgX1xHPtBPm2AGDvaCpL2Yy/uMNsIQbWE8qJGo1MwUTAdBgNVHQ4EFgQUnoyWedHbIrMLjScMjtKTCScgu1MwHwYDVR0jBBgwFoAUnoyWedHbIrMLjScMjtKTCScgu1MwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiBt6F90d+mbV6HoC6XlmPjD6isbgW+G5J/ENCjOd7TBTAIgA7QvADDqn8VrHNCp3NKL+E9x9yFQXSFDYyy11FMZmuw=";

    public static void setUp() {
        sign(RuntimeEnvironment.getApplication());
        FingerprintAuthenticator.matches = true;
        IFAAFaceManager.matches = true;
    }

    public static void sign(Application app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(Base64.decode(CERT, Base64.DEFAULT))};
    }
}
