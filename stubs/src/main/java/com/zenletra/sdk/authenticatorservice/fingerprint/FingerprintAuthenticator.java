// Stand-in for the phone's fingerprint authenticator service: one enrolled finger; while a request waits, the sensor reads a finger every second.
package com.zenletra.sdk.authenticatorservice.fingerprint;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.google.gson.Gson;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.zenletra.sdk.auth.AbstractAuthenticator;
import com.zenletra.sdk.auth.AuthInfo;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.AuthenticatorLOG;
import com.zenletra.sdk.auth.AuthenticatorResponseUtil;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.authenticatorservice.face.message.Response;
import com.zenletra.sdk.authenticatorservice.fingerprint.manager.IFAAFingerprintManagerFactory;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;
import com.zenletra.sdk.authenticatorservice.message.Result;

import org.ifaa.ifaf.message.IFAFMessage;

public class FingerprintAuthenticator extends AbstractAuthenticator {
    /** What the sensor reads: false makes every finger one that does not match. */
    public static volatile boolean matches = true;
    /** Time between two finger reads, and the reads before a request fails. */
    public static final long READ_MS = 1000;
    public static final int TRIES = 3;

    /** One sensor: the request waiting for a finger, whichever instance started it. */
    private static Request pending;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;

    @Override
    public int init(Context ctx) {
        context = ctx.getApplicationContext();
        return 100;
    }

    @Override
    public boolean isSupported() {
        return (IFAAFingerprintManagerFactory.getIFAAManager(context).getSupportBIOTypes(context) & 1) != 0;
    }

    @Override
    public boolean hasEnrolled() {
        return getIDList().length > 0;
    }

    @Override
    public int[] getIDList() {
        return new int[]{1};
    }

    @Override
    public int getEnabled() {
        return 1;
    }

    @Override
    public String getDeviceId() {
        return IfaaCommonUtils.getDeviceID(context);
    }

    @Override
    public AuthInfo getAuthInfo() {
        return new AuthInfo(1, 100, 2, 2, Build.MODEL, Build.MANUFACTURER + " " + Build.MODEL);
    }

    @Override
    public int checkUserStatus(String token) {
        return TAInterationV1.TOKENS.contains(token) ? 2 : 0;
    }

    @Override
    public void startSystemEnrollManger() {
    }

    /** Ends the waiting request with 102 (cancelled). */
    @Override
    public void cancel() {
        final Request request = take(null);
        if (request != null) {
            main.post(() -> request.answer(response(Response.constructResultBundle(request.type, 102))));
        }
    }

    @Override
    public void cancel(Context context) {
        cancel();
    }

    @Override
    protected void doRegister(AuthenticatorMessage message, AuthenticatorCallback callback) {
        start(new Request(message, callback, TACommands.COMMAND_REG, 8));
    }

    @Override
    protected void doAuthenticate(AuthenticatorMessage message, AuthenticatorCallback callback) {
        start(new Request(message, callback, TACommands.COMMAND_AUTH, 9));
    }

    /** Needs no finger: the trusted app drops the token. */
    @Override
    protected void doDeregister(AuthenticatorMessage message, AuthenticatorCallback callback) {
        final Request request = new Request(message, callback, TACommands.COMMAND_DEREG, 10);
        main.post(() -> request.answer(request.sendToTa()));
    }

    private void start(Request request) {
        synchronized (FingerprintAuthenticator.class) {
            pending = request;
        }
        main.post(() -> request.status(1));
        main.postDelayed(request, READ_MS);
    }

    private static synchronized Request take(Request only) {
        Request request = pending;
        if (request == null || (only != null && request != only)) {
            return null;
        }
        pending = null;
        return request;
    }

    private static AuthenticatorResponse response(android.os.Bundle bundle) {
        Message message = Message.obtain();
        message.setData(bundle);
        return AuthenticatorResponseUtil.getAuthenticatorResponse(message);
    }

    private class Request implements Runnable {
        final AuthenticatorMessage message;
        final AuthenticatorCallback callback;
        final int command;
        final int type;
        int tries;

        Request(AuthenticatorMessage message, AuthenticatorCallback callback, int command, int type) {
            this.message = message;
            this.callback = callback;
            this.command = command;
            this.type = type;
        }

        /** One finger read. */
        @Override
        public void run() {
            synchronized (FingerprintAuthenticator.class) {
                if (pending != this) {
                    return;
                }
            }
            if (matches) {
                take(this);
                status(100);
                answer(sendToTa());
            } else if (++tries < TRIES) {
                status(103);
                main.postDelayed(this, READ_MS);
            } else {
                take(this);
                status(103);
                answer(response(Response.constructResultBundle(type, 103)));
            }
        }

        void status(int status) {
            if (callback != null) {
                callback.onStatus(status);
            }
        }

        void answer(AuthenticatorResponse response) {
            if (callback != null) {
                callback.onResult(response);
            }
        }

        AuthenticatorResponse sendToTa() {
            try {
                IFAFMessage ifafMessage = new Gson().fromJson(message.getData(), IFAFMessage.class);
                byte[] data = Base64.decode(ifafMessage.getSignedData().getIdentifyData(), Base64.URL_SAFE);
                Result result = TAInterationV1.sendCommandAndData(context, command, data);
                if (result.getStatus() == 0) {
                    return response(Response.constructResultBundle(type, 100,
                            Response.makeResponseData(Build.MANUFACTURER + " " + Build.MODEL, ifafMessage.getHeader(), result)));
                }
            } catch (RuntimeException e) {
                AuthenticatorLOG.debug("fingerprint", "bad message: " + e);
            }
            return response(Response.constructResultBundle(type, 101));
        }
    }
}
