// Stand-in for the phone ROM's IFAA face manager: a face sensor with one enrolled face that answers after a short look.
package org.ifaa.android.manager.face;

public class IFAAFaceManager {
    /** Face error code of a cancelled look. */
    public static final int FACE_ERROR_CANCELED = 102;
    private static final long LOOK_MS = 300;

    /** What the sensor sees: false makes every look a face that does not match. */
    public static volatile boolean matches = true;

    private AuthenticatorCallback pending;

    public void authenticate(int reqId, int flags, final AuthenticatorCallback callback) {
        synchronized (this) {
            pending = callback;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(LOOK_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (take(callback) == null) {
                    return;
                }
                if (matches) {
                    callback.onAuthenticationSucceeded();
                } else {
                    callback.onAuthenticationFailed(103);
                }
            }
        }).start();
    }

    public int cancel(int reqId) {
        AuthenticatorCallback callback = take(null);
        if (callback != null) {
            callback.onAuthenticationError(FACE_ERROR_CANCELED);
        }
        return 0;
    }

    /** Ends the pending look (only the given one, unless null) and returns its callback, or null. */
    private synchronized AuthenticatorCallback take(AuthenticatorCallback only) {
        AuthenticatorCallback callback = pending;
        if (callback == null || (only != null && callback != only)) {
            return null;
        }
        pending = null;
        return callback;
    }

    public static abstract class AuthenticatorCallback {
        public void onAuthenticationError(int errorCode) {
        }

        public void onAuthenticationStatus(int status) {
        }

        public void onAuthenticationSucceeded() {
        }

        public void onAuthenticationFailed(int errorCode) {
        }
    }
}
