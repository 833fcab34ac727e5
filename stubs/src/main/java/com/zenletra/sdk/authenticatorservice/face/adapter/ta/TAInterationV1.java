// Stand-in for the face trusted app in the phone's TEE: it holds the face tokens registered on this phone.
package com.zenletra.sdk.authenticatorservice.face.adapter.ta;

import android.content.Context;

import com.zenletra.sdk.authenticatorservice.message.Result;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TAInterationV1 {
    /** The tokens this trusted app holds. */
    public static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());

    public static Result sendCommandAndData(Context context, int command, byte[] data) {
        return com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1.run(TOKENS, command, data);
    }
}
