/*
 * Tests ClientConfigs' static argument handling and URL resolution: convertAppArgs turns raw
 * tokens into a name-value map, setAppArgs applies that map to the shared config objects, and
 * resolveUrls reads cirrus.info from a server to fill both domains. Because that state is static,
 * the tests put CIRRUS_URL back after pointing at short-lived local servers.
 */
package com.selladex.config;

import com.selladex.jobs.StandInTest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ClientConfigsTest extends StandInTest {

    @Test
    void convertAppArgsTakesPairsLowerCasedAndDropsBlankAndDefaultValues() {
        Map<String, String> expected = new HashMap<>();
        expected.put("freq", "20");
        expected.put("api", "cirrus.example");
        // Names are lower-cased and lose their dashes; "default" or a blank value drops the pair,
        // so only freq and api remain.
        assertEquals(expected, ClientConfigs.convertAppArgs("--Freq", "20", "--debug", "default", "--lldp", " ", "--api", "cirrus.example"));
    }

    @Test
    void convertAppArgsSkipsStrayTokensAndNamesWithoutValues() {
        // "stray" has no dashes, "--debug" is followed by another name instead of a value, and
        // "--freq" ends the list, so only the dwelling pair survives.
        assertEquals(map("dwelling", "4"), ClientConfigs.convertAppArgs("stray", "--debug", "--dwelling", "4", "--freq"));
    }

    @Test
    void setAppArgsAppliesKnownKeysKeepsDefaultsOnBadNumbersAndHelpAppliesNothing() {
        Map<String, String> args = new HashMap<>();
        args.put("freq", "15");
        args.put("lldp-timeout", "7");
        // An unknown name is ignored rather than failing the whole call.
        args.put("unknown", "1");
        ClientConfigs.setAppArgs(args);
        assertEquals(15, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        assertEquals(7, ClientConfigs.LLDP_CONFIGS.getLldpListenerTimeout());

        // "often" is not a number, so the 15 set before stays.
        ClientConfigs.setAppArgs(map("freq", "often"));
        assertEquals(15, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());

        Map<String, String> help = map("help", "");
        help.put("freq", "99");
        // With help present no key is applied, so 99 never reaches the frequency.
        ClientConfigs.setAppArgs(help);
        assertEquals(15, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
    }

    @Test
    void resolveUrlsReadsBothDomainsFromCirrusInfo() throws Exception {
        ClientConfigs.resolveUrls(CIRRUS_URL);
        assertEquals(CIRRUS_URL, ClientConfigs.URL_PATHS.getCirrusApiDomain());
        assertEquals(CIRRUS_URL, ClientConfigs.URL_PATHS.getCirrusMye911UiDomain());
    }

    @Test
    void resolveUrlsClearsBothDomainsWhenAKeyIsMissingOrNoServerAnswers() throws Exception {
        HttpServer oneKey = serving("cirrus.api.url=http://127.0.0.1:1\n");
        try {
            ClientConfigs.resolveUrls(CIRRUS_URL);
            ClientConfigs.URL_PATHS.setCirrusDefaultUrl(null);
            ClientConfigs.resolveUrls("http://127.0.0.1:" + oneKey.getAddress().getPort());
            // After an incomplete file even the key that was present is left unset, so both
            // getters throw.
            assertThrows(Exception.class, ClientConfigs.URL_PATHS::getCirrusApiDomain);
            assertThrows(Exception.class, ClientConfigs.URL_PATHS::getCirrusMye911UiDomain);
        } finally {
            oneKey.stop(0);
        }

        // Starts from resolved domains, so the next assertion shows that a failed fetch clears
        // them.
        ClientConfigs.resolveUrls(CIRRUS_URL);
        assertThrows(Exception.class, () -> ClientConfigs.resolveUrls("http://127.0.0.1:1"));
        assertThrows(Exception.class, ClientConfigs.URL_PATHS::getCirrusApiDomain);
    }

    @Test
    void resolveUrlsReadsWindowsLinesBlankLinesAndValuesHoldingEquals() throws Exception {
        // CRLF endings, blank lines and a value holding "=" are all present; the asserts show each
        // line is split at its first "=" only.
        HttpServer info = serving("\r\ncirrus.api.url=http://127.0.0.1:1/api?v=1\r\n\r\ncirrus.mye911.ui.url=http://127.0.0.1:2\r\n");
        try {
            ClientConfigs.resolveUrls("http://127.0.0.1:" + info.getAddress().getPort());
            assertEquals("http://127.0.0.1:1/api?v=1", ClientConfigs.URL_PATHS.getCirrusApiDomain());
            assertEquals("http://127.0.0.1:2", ClientConfigs.URL_PATHS.getCirrusMye911UiDomain());
        } finally {
            info.stop(0);
            // Restored in finally, so later tests see the normal domains even when an assertion
            // fails.
            ClientConfigs.resolveUrls(CIRRUS_URL);
        }
    }

    /** A server whose cirrus.info answers with the given body. */
    private static HttpServer serving(String cirrusInfo) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cirrus.info", exchange -> {
            byte[] body = cirrusInfo.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Returns a mutable HashMap, which the help case relies on when it adds a second key.
     */
    private static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
