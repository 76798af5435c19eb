/*
 * Builds project loggers: before each lookup it sets Log4j's main arguments to a log directory
 * chosen by operating system, then wraps the Log4j logger in SelladexLogger.
 */
package com.selladex.logging;

import com.selladex.config.AppProps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.lookup.MainMapLookup;
import org.apache.logging.log4j.spi.ExtendedLogger;

public class SelladexLogManager extends LogManager {
    public static SelladexLogger getLogger(Class<?> klass) {
        switch (AppProps.OS_NAME) {
            case WINDOWS:
                // The path becomes the main lookup's first argument, which the Log4j configuration
                // can reference. It is set before getLogger because the first logger request may
                // load that configuration.
                MainMapLookup.setMainArguments("AppData/Roaming/Selladex/logs");
                break;
            case MACOSX:
                MainMapLookup.setMainArguments("Library/Logs/Selladex");
                break;
            default:
                MainMapLookup.setMainArguments("logs");
                break;
        }

        Logger internalLogger = LogManager.getLogger(klass);
        return new SelladexLogger((ExtendedLogger) internalLogger, internalLogger.getName(), internalLogger.getMessageFactory());
    }
}
