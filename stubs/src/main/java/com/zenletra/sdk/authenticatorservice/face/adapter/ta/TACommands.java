// Stand-in for the face trusted app's command numbers (the same commands as the fingerprint trusted app).
package com.zenletra.sdk.authenticatorservice.face.adapter.ta;

public class TACommands {
    public static final int COMMAND_REG = com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands.COMMAND_REG;
    public static final int COMMAND_AUTH = com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands.COMMAND_AUTH;
    public static final int COMMAND_DEREG = com.zenletra.sdk.authenticatorservice.fingerprint.ta.TACommands.COMMAND_DEREG;
}
