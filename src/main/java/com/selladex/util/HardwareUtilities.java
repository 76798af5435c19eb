/*
 * Reads machine details by running operating system commands and parsing their text output, or
 * from JVM system properties. Each command method waits for the process to exit. If stderr has any
 * line, it stops there. Otherwise it keeps the text after the first colon of each stdout line,
 * trimmed and joined with ", ". Failures are logged and turned into a fallback value instead of
 * being thrown.
 */
package com.selladex.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HardwareUtilities {
    private static final Logger log = LogManager.getLogger(HardwareUtilities.class);

    public static String getPCmodelWindows() {

        Process p;
        Runtime runtime = Runtime.getRuntime();
        try {
            // find keeps only systeminfo lines containing "system m" in any case, such as the
            // manufacturer and model lines. For example, "System Manufacturer:   Maker" and
            // "System Model:   M1" give "Maker, M1".
            p = runtime.exec("cmd /c systeminfo | find /i \"system m\"");
            p.waitFor();
        } catch (Exception e) {
            log.error("Failed to execute command in getPCmodelWindows() --> " + e);
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            try (BufferedReader readerE = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                String output = "";
                // Only the first stderr line is checked; if one exists, stdout is never read and
                // the result stays empty.
                if ((line = readerE.readLine()) == null) {
                    StringBuilder temp = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        line = line.substring(line.indexOf(':') + 1);
                        line = line.trim();
                        temp.append(line).append(", ");
                    }
                    // Cuts the trailing ", ". With no stdout lines the builder is empty, the end
                    // index becomes -2, and the exception lands in the catch below, which returns
                    // an empty string.
                    output = temp.substring(0, temp.length() - 2);
                } else {
                    log.debug("getPCmodeWindows() reading error: " + line);
                }
                return output;
            }
        } catch (Exception ex) {
            log.error("getPCmodelWindows() --> " + ex);
            return "";
        }
    }

    public static String getPCmodelMac() {
        Process p;
        Runtime runtime = Runtime.getRuntime();
        try {
            p = runtime.exec("sysctl hw.model");
            p.waitFor();
        } catch (Exception e) {
            log.error("Failed to execute command in getPCmodelMac() --> " + e);
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            try (BufferedReader readerE = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                // This preset prefix survives only when stderr has output; a normal read replaces
                // it with the parsed value.
                String output = "Apple Inc., ";
                if ((line = readerE.readLine()) == null) {
                    StringBuilder temp = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        // Lines without a colon are skipped, so "hw.model: X1,1" becomes "X1,1".
                        if (line.indexOf(':') > -1) {
                            line = line.substring(line.indexOf(':') + 1);
                            line = line.trim();
                            temp.append(line).append(", ");
                        }
                    }
                    output = temp.substring(0, temp.length() - 2);
                } else {
                    log.debug("getPCmodelMac() reading error: " + line);
                }
                return output;
            }
        } catch (Exception ex) {
            log.error("getPCmodelMac() --> " + ex);
            return "";
        }
    }

    public static String getPCarchitecture() {
        // Returns the architecture the JVM reports.
        return System.getProperty("os.arch");
    }

    public static String getPCname() {
        try {
            InetAddress local = InetAddress.getLocalHost();
            return local.getHostName();
        } catch (UnknownHostException ex) {
            log.error("getPCname() --> Host name unknown");
            // Falls back to the login name when the local host name cannot be resolved.
            return System.getProperty("user.name");
        }
    }

    public static String getOSversionWindows() {
        Process p;
        Runtime runtime = Runtime.getRuntime();
        try {
            p = runtime.exec("cmd /c systeminfo | find /i \"os name\"");
            p.waitFor();
        } catch (Exception e) {
            log.error("Failed to execute command in getOSversionWindows() --> " + e);
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            try (BufferedReader readerE = new BufferedReader(new InputStreamReader(p.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                String output = "";
                if ((line = readerE.readLine()) == null) {
                    StringBuilder temp = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        line = line.substring(line.indexOf(':') + 1);
                        line = line.trim();
                        temp.append(line).append(", ");
                    }
                    output = temp.substring(0, temp.length() - 2);
                } else {
                    log.debug("getOSversionWindows() reading error: " + line);
                }
                return output;
            }
        } catch (Exception ex) {
            log.error("getOSversionWindows() --> " + ex);
            // Unlike the model lookups, a reading failure here falls back to the JVM's OS name and
            // version instead of an empty string.
            return System.getProperty("os.name") + ", version: " + System.getProperty("os.version");
        }
    }

    public static String getOSversionMac() {
        // Needs no process; the result reads "<os.name>, version: <os.version>".
        return System.getProperty("os.name") + ", version: " + System.getProperty("os.version");
    }
}
