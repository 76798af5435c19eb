/*
 * Checks how PropertiesService.setupProperties merges the token file with command-line arguments.
 * It creates encrypted credentials when the file is new or a credential is blank, keeps stored
 * values over arguments unless --override is true, adds arguments the file lacks, and writes the
 * result back. Each test first shapes the file by writing or deleting it and then inspects it
 * through stored; the singleton service and the ClientConfigs state carry over between calls.
 */
package com.selladex.auth;

import com.selladex.config.ClientConfigs;
import com.selladex.jobs.StandInTest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

class PropertiesServiceTest extends StandInTest {
    private static final String FILE = ClientConfigs.CLIENT_CONFIGS.TOKEN_FILE_PATH;
    private final PropertiesService service = PropertiesService.getInstance();

    /**
     * Runs once after all tests, so the file left behind holds freshly generated credentials
     * rather than one test's fixed ones.
     */
    @AfterAll
    static void newCredentialsForTheOtherTests() throws IOException {
        new java.io.File(FILE).delete();
        PropertiesService.getInstance().setupProperties();
    }

    @Test
    void aNewFileGetsFreshEncryptedCredentialsAndTheArguments() throws IOException {
        new java.io.File(FILE).delete();
        service.setupProperties("--freq", "12", "--override", "true");
        Properties stored = stored();
        assertNotNull(service.getToken());
        // The file holds the token encrypted: decrypting the stored text gives back the token's
        // string form.
        assertEquals(service.getToken().toString(), service.decrypt(stored.getProperty("token")));
        assertNotNull(service.getSecret());
        // The secret in memory is the plain value, so it differs from the encrypted one that is
        // stored.
        assertNotEquals(service.getSecret(), stored.getProperty("secret"));
        assertEquals("12", stored.getProperty("freq"));
        // The override flag is applied but never stored.
        assertNull(stored.getProperty("override"));
        assertEquals(12, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
    }

    @Test
    void blankCredentialsAreRegeneratedWithStoredValuesOrWithTheArgumentsOnOverride() throws IOException {
        // A valid token with a blank secret still counts as blank credentials.
        write(service.encrypt(UUID.randomUUID().toString()), "", "41");
        service.setupProperties("--freq", "12");
        assertNotNull(service.getToken());
        assertFalse(stored().getProperty("token").isEmpty());
        // Without override the stored 41 beats the argument 12, both in memory and in the file.
        assertEquals(41, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        assertEquals("41", stored().getProperty("freq"));

        write(service.encrypt(UUID.randomUUID().toString()), "", "41");
        // The override value is matched without regard to case, since TRUE works like true.
        service.setupProperties("--freq", "12", "--override", "TRUE");
        assertEquals(12, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        assertEquals("12", stored().getProperty("freq"));
    }

    @Test
    void validCredentialsKeepTheStoredValuesUnlessOverrideLetsTheArgumentsWin() throws IOException {
        UUID token = UUID.randomUUID();
        write(service.encrypt(token.toString()), service.encrypt("s3cret"), "41");
        // Dwelling is absent from the file, so the argument 9 is applied and stored even without
        // override.
        service.setupProperties("--freq", "12", "--dwelling", "9");
        assertEquals(token, service.getToken());
        assertEquals("s3cret", service.getSecret());
        assertEquals(41, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        assertEquals(9, ClientConfigs.CLIENT_CONFIGS.getDwellingTime());
        assertEquals("9", stored().getProperty("dwelling"));

        service.setupProperties("--freq", "12", "--override", "true");
        assertEquals(token, service.getToken());
        assertEquals(12, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
        assertEquals("12", stored().getProperty("freq"));

        // Called with no arguments, setupProperties applies the stored 12 over the 5 that was just
        // set.
        ClientConfigs.setAppArgs(java.util.Collections.singletonMap("freq", "5"));
        service.setupProperties();
        assertEquals(12, ClientConfigs.CLIENT_CONFIGS.getMonitorFrequency());
    }

    /**
     * Writes exactly token, secret and freq, replacing any other keys that an earlier call stored.
     */
    private static void write(String token, String secret, String freq) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("token", token);
        properties.setProperty("secret", secret);
        properties.setProperty("freq", freq);
        try (FileOutputStream out = new FileOutputStream(FILE)) {
            properties.store(out, "");
        }
    }

    private static Properties stored() throws IOException {
        Properties stored = new Properties();
        try (FileInputStream in = new FileInputStream(FILE)) {
            stored.load(in);
        }
        return stored;
    }
}
