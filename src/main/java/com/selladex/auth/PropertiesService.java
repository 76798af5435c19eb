/*
 * Keeps the device credentials and app settings in a properties file at the path set in
 * ClientConfigs, and creates that file with new credentials on first run. setupProperties merges
 * command-line arguments with stored values and pushes the result into ClientConfigs.setAppArgs.
 * The in-memory Properties object is shared state that each write path updates before
 * writePropsToFile saves it. getToken, getSecret and getProperty only return stored data after
 * setupProperties has run.
 */
package com.selladex.auth;

import com.selladex.config.AppProps;
import com.selladex.config.ClientConfigs;
import com.selladex.logging.SelladexLogManager;
import com.selladex.logging.SelladexLogger;
import com.selladex.util.func_utils.SecretGenerator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

public class PropertiesService {
	private SelladexLogger log = SelladexLogManager.getLogger(PropertiesService.class);
	private SecretGenerator secretGenerator = SecretGenerator.init();
	private static PropertiesService instance = new PropertiesService();
	private UUID token;
	/**
	 * Held in the encrypted form written to the file; getSecret decrypts it on each call.
	 */
	private String secret;
	private File nmProperties;
	private Properties properties = new Properties();

	private PropertiesService() {
	}

	public static PropertiesService getInstance() {
		return instance;
	}

	public UUID getToken() {
		return token;
	}

	protected String getSecret() {
		return decrypt(secret);
	}

	public UUID generateTempToken() {
		return UUID.randomUUID();
	}

	public void setupProperties(String... appArgs) throws IOException {
		// Parsed arguments; an OVERRIDE entry set to true makes them replace the stored settings.
		Map<String, String> newAppProps = ClientConfigs.convertAppArgs(appArgs);
		properties = new Properties();
		nmProperties = new File(ClientConfigs.CLIENT_CONFIGS.TOKEN_FILE_PATH);
		// createNewFile returns true only when the file did not exist, so fresh credentials are
		// generated and written along with the arguments.
		if (nmProperties.createNewFile()) { //File is being created for the first time
			generateNewCredentialsAndSetNewProps(newAppProps);
			return;
		} else {
			try (FileInputStream file = new FileInputStream(nmProperties)) {
				properties.load(file);
			} catch (Exception e) {
				log.debug("Failed to read Selladex-NM.properties file, will try to generate new one");
				// When the file cannot be read, the arguments are copied into properties and new
				// credentials are written. Execution then continues into the block below, which
				// reads back the credentials just generated.
				setNewProperties(newAppProps);
				generateNewCredentialsAndSetProps(newAppProps);
			}
			try {
				// A token that cannot be decrypted throws and lands in the outer catch, which
				// regenerates credentials from the stored settings.
				String tokenFromFile = decrypt(properties.getProperty(AppProps.TOKEN));
				secret = properties.getProperty(AppProps.SECRET);
				// Missing credentials are regenerated; with override the arguments become the
				// settings, otherwise the stored settings are kept.
				if (StringUtils.isBlank(tokenFromFile) || StringUtils.isBlank(secret)) {
					if (shouldOverride(newAppProps)) {
						generateNewCredentialsAndSetNewProps(newAppProps);
						return;
					}
					generateNewCredentialsAndSetProps(convertStoredProperties(properties));
					return;
				}
				// Throws on a value that is not a UUID, which also leads to regenerated
				// credentials.
				token = UUID.fromString(tokenFromFile);
				if (shouldOverride(newAppProps)) {
					setUpAppProps(newAppProps);
					return;
				}
				// Without arguments, the stored settings are applied as they are and the file is
				// not rewritten.
				if (MapUtils.isEmpty(newAppProps)) {
					ClientConfigs.setAppArgs(convertStoredProperties(properties));
					return;
				}
				// With arguments but no override, non-blank stored values win over the arguments,
				// and the merged map is saved.
				updateMissingProperties(properties, newAppProps);

			} catch (Exception e) {
				log.debug("Couldn't get credentials from Selladex-NM.properties file, will try to create a new one");
				generateNewCredentialsAndSetProps(convertStoredProperties(properties));
			}

		}
	}

	public String getProperty(String name) {
		// Looks up only the seven setting keys listed in convertStoredProperties.
		return convertStoredProperties(properties).get(name);
	}

	private void generateNewCredentialsAndSetProps(Map<String, String> appProps) {
		generateCredentials();
		ClientConfigs.setAppArgs(appProps);
		writePropsToFile();
	}

	private void generateNewCredentialsAndSetNewProps (Map<String, String> appProps) {
		// Unlike generateNewCredentialsAndSetProps, this also copies the map's entries into
		// properties before writing the file.
		generateCredentials();
		setUpAppProps(appProps);
	}

	private void generateCredentials() {
		// The field keeps the plain UUID, while the file gets the encrypted string.
		token = UUID.randomUUID();
		secret = encrypt(secretGenerator.generateSecret());

		properties.setProperty(AppProps.TOKEN, encrypt(token.toString()));
		properties.setProperty(AppProps.SECRET, secret);
	}

	private void updateMissingProperties(Properties properties, Map<String, String> appProps) {
		if (properties == null || properties.isEmpty()) {
			return;
		}
		// Example: a stored FREQ of 60 and an argument FREQ of 30 give 60, while a blank or
		// missing stored LLDP keeps the argument's value. The argument map passed in is changed in
		// place.
		convertStoredProperties(properties).forEach((k, v) -> {
			if (StringUtils.isNotBlank(v)) {
				appProps.put(k, v);
			}
		});
		setUpAppProps(appProps);
	}

	protected String decrypt(String text) {
		// A new encryptor with a fixed password is built on each call, so values written by
		// encrypt can be read back on later runs.
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword("ENCRYPTION_PASSWORD_PLACEHOLDER");
		return encryptor.decrypt(text);
	}

	protected String encrypt(String text) {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword("ENCRYPTION_PASSWORD_PLACEHOLDER");
		return encryptor.encrypt(text);
	}

	public void updateProperties(Map<String, String> newProps) {
		// Keys are copied into properties before saving, and entries absent from newProps keep
		// their old values.
		setNewProperties(newProps);
		writePropsToFile();
	}

	private void setUpAppProps(Map<String, String> appProps) {
		ClientConfigs.setAppArgs(appProps);
		updateProperties(appProps);
	}

	private void writePropsToFile() {
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nmProperties), StandardCharsets.UTF_8))) {
			// store rewrites the whole file with every entry, credentials included; a write
			// failure is only logged.
			properties.store(writer, "");
		} catch (Exception e) {
			log.debug("Failed to write app properties to file", e);
		}
	}

	private boolean shouldOverride(Map<String, String> appProps) {
		// The check ignores case, so TRUE also counts; any other value, including a missing entry,
		// means no override.
		return MapUtils.isNotEmpty(appProps) && "true".equalsIgnoreCase(appProps.get(AppProps.OVERRIDE));
	}

	private Map<String, String> convertStoredProperties(Properties properties) {
		// Keys missing from the file are still present in the map, with null values.
		return new HashMap<String, String>() {{
			put(AppProps.API, properties.getProperty(AppProps.API));
			put(AppProps.FREQ, properties.getProperty(AppProps.FREQ));
			put(AppProps.LLDP, properties.getProperty(AppProps.LLDP));
			put(AppProps.LLDP_TIMEOUT, properties.getProperty(AppProps.LLDP_TIMEOUT));
			put(AppProps.DEBUG, properties.getProperty(AppProps.DEBUG));
			put(AppProps.DWELLING, properties.getProperty(AppProps.DWELLING));
			put(AppProps.DWELLING_THRESHOLD, properties.getProperty(AppProps.DWELLING_THRESHOLD));
		}};
	}

	private void setNewProperties(Map<String, String> newProps) {
		if (MapUtils.isEmpty(newProps)) return;
		newProps.forEach((k, v) -> {
			// The override flag is kept out of the saved file, so it does not apply on later
			// starts.
			if (!AppProps.OVERRIDE.equalsIgnoreCase(k)) {
				properties.setProperty(k, v);
			}
		});
	}
}
