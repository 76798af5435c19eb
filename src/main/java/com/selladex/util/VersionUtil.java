package com.selladex.util;

import com.selladex.NetworkMonitorMain;

public class VersionUtil {
    /**
     * Returns the application's implementation version from the package manifest
     */
    public String getAppVersion() {
        // Returns null when the manifest has no Implementation-Version, such as when run outside a
        // jar.
        return NetworkMonitorMain.class.getPackage().getImplementationVersion();
    }
}
