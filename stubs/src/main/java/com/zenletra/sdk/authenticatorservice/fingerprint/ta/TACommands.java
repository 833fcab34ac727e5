// Stand-in for the fingerprint trusted app's command numbers.
package com.zenletra.sdk.authenticatorservice.fingerprint.ta;

public class TACommands {
    public static final int COMMAND_GETDEVICEID = 1;
    public static final int COMMAND_REG = 2;
    public static final int COMMAND_AUTH = 3;
    public static final int COMMAND_DEREG = 4;
}
