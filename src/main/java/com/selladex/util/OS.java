package com.selladex.util;

/**
 * Simple enum for different OS's that we care about
 */
public enum OS {

    WINDOWS("Windows"),
    MACOSX("Mac OS X"),
    UNSUPPORTED("");

    private final String name;

    OS(String name) {
        this.name = name;
    }

    /**
     * Returns the first constant whose name occurs in the given string. A null argument throws
     * NullPointerException.
     */
    public static OS getFromName(String name) {

        for(OS os : OS.values()) {
            if(name.contains(os.name)) {
                return os;
            }
        }
        return UNSUPPORTED;
    }
}
