/*
 * Shared constants: the option names read after "--" on the command line, the host OS detected
 * once from the os.name property at class load, and a MAC address pattern.
 */
package com.selladex.config;

import com.selladex.util.OS;

public class AppProps {

    public static final String API = "api";
    public static final String LLDP = "lldp";
    public static final String LLDP_TIMEOUT = "lldp-timeout";
    public static final String FREQ = "freq";
    public static final String DEBUG = "debug";
    public static final String HELP = "help";
    public static final String TOKEN = "token";
    public static final String SECRET = "secret";
    public static final String OVERRIDE = "override";
    public static final String DWELLING = "dwelling";
    public static final String DWELLING_THRESHOLD = "dwelling-threshold";


    public static final OS OS_NAME = OS.getFromName(System.getProperty("os.name"));

    /**
     * Six groups of one or two hex digits joined by ':' or '-', so "00:1A:2B:3C:4D:5E" and
     * "0-1a-2b-3c-4d-5e" both match.
     */
    public static final String MAC_PATTERN = "(?:[0-9A-Fa-f]{1,2}[:-]){5}[0-9A-Fa-f]{1,2}";

}
