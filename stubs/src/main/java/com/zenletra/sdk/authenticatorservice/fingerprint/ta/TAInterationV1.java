// Stand-in for the fingerprint trusted app in the phone's TEE: it holds the tokens registered on this phone.
package com.zenletra.sdk.authenticatorservice.fingerprint.ta;

import android.content.Context;

import com.zenletra.sdk.authenticatorservice.message.Result;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TAInterationV1 {
    /** Status of an authentication with a token the trusted app does not hold. */
    public static final int STATUS_TOKEN_NOT_FOUND = 2;
    /** The tokens this trusted app holds. */
    public static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());
    private static final byte[] KEY = new byte[48];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    public static Result sendCommand(Context context, int command) {
        return sendCommandAndData(context, command, null);
    }

    public static Result sendCommandAndData(Context context, int command, byte[] data) {
        return run(TOKENS, command, data);
    }

    /**
     * One command to a trusted app holding the given tokens. The data is "token" or "token:challenge":
     * register keeps the token, deregister drops it, authenticate needs it held. Each answers with its data.
     */
    public static Result run(Set<String> tokens, int command, byte[] data) {
        String token = data == null ? "" : new String(data, StandardCharsets.UTF_8).split(":")[0];
        switch (command) {
            case TACommands.COMMAND_GETDEVICEID:
                return new Result(0, KEY.clone());
            case TACommands.COMMAND_REG:
                tokens.add(token);
                return new Result(0, data);
            case TACommands.COMMAND_AUTH:
                return tokens.contains(token) ? new Result(0, data) : new Result(STATUS_TOKEN_NOT_FOUND, null);
            case TACommands.COMMAND_DEREG:
                tokens.remove(token);
                return new Result(0, data);
            default:
                return new Result(-1, null);
        }
    }
}
