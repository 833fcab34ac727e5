package com.lanbedex.common.net;

public class ConstUrls {
    /**
     * Root of the app's server, ending in "/": the system property server.root, or the default.
     * Not a compile-time constant, so every use reads the setting at run time.
     */
    public static String SERVER_ROOT = System.getProperty("server.root", "https://api.example/fish/");
    public static int TimeOut = 15;
}
