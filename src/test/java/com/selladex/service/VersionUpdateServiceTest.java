/*
 * Checks when VersionUpdateService reports a new version. The service's versionUtil and
 * adminServiceConnection fields are swapped for anonymous subclasses: the app version is fixed at
 * "1.2.3-4", and each newer call hands the service a list of download entries. The expected
 * results show that client name, OS name and build number all take part in the decision.
 */
package com.selladex.service;

import com.selladex.connection.AdminServiceConnection;
import com.selladex.data.ClientDownloadTO;
import com.selladex.jobs.StandInTest;
import com.selladex.util.VersionUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Extending StandInTest runs its static host setup before the service class loads.
 */
class VersionUpdateServiceTest extends StandInTest {
    /**
     * The object returned by getInstance keeps the fields assigned here once the test ends.
     */
    private final VersionUpdateService service = VersionUpdateService.getInstance();

    @Test
    void onlyANewerBuildOfThisClientForThisOsIsAnUpdate() {
        // This fixes the running version, so every comparison below is made against 1.2.3-4.
        service.versionUtil = new VersionUtil() {
            @Override
            public String getAppVersion() {
                return "1.2.3-4";
            }
        };
        // Expected results: build 1.2.3-5 is newer than 1.2.3-4. "Windows 10" counts as a match,
        // and 1.10.0-1 is newer, so parts compare as numbers ("1.10" as text sorts before "1.2").
        // Equal, older, and suffix-less builds are not updates. An entry for another OS or client
        // name is not one either, even at 9.0.0-1.
        assertTrue(newer(client("MyE911", "Windows 10", "1.2.3-5")));
        assertFalse(newer(client("MyE911", "Windows", "1.2.3-4")));
        assertTrue(newer(client("MyE911", "Windows", "1.10.0-1")));
        assertFalse(newer(client("MyE911", "Windows", "1.1.9-9")));
        assertFalse(newer(client("MyE911", "Windows", "1.2.3")));
        assertFalse(newer(client("MyE911", "Mac OS X", "9.0.0-1")));
        assertFalse(newer(client("Other", "Windows", "9.0.0-1")));
    }

    /**
     * Each call installs a new connection that returns exactly these entries, then asks the
     * service again.
     */
    private boolean newer(ClientDownloadTO... downloads) {
        List<ClientDownloadTO> list = Arrays.asList(downloads);
        service.adminServiceConnection = new AdminServiceConnection() {
            @Override
            public List<ClientDownloadTO> getClientDownloads() {
                return list;
            }
        };
        return service.isNewVersionAvailable();
    }

    private static ClientDownloadTO client(String name, String os, String build) {
        ClientDownloadTO client = new ClientDownloadTO().setClientName(name).setOsName(os);
        // The build number is set in its own statement, apart from the chained name and OS
        // setters.
        client.setClientBuildNumber(build);
        return client;
    }
}
