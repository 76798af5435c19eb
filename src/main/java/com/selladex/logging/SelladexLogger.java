/*
 * Log4j wrapper that sends each message to the wrapped logger and also prints it to standard
 * output. The overloads for trace, debug, info, warn, error and fatal all go through doLog, while
 * developer writes at DEBUG through Log4j only.
 */
package com.selladex.logging;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.message.MessageFactory;
import org.apache.logging.log4j.spi.ExtendedLogger;
import org.apache.logging.log4j.spi.ExtendedLoggerWrapper;

public class SelladexLogger extends ExtendedLoggerWrapper {
    /**
     * Passed as the caller class name so Log4j skips this wrapper's frames when it reports the
     * source location of a log call.
     */
    private static final String FQCN = SelladexLogger.class.getName();
    private static final Level DEVELOPER = Level.forName("DEVELOPER", 550);

    public SelladexLogger(ExtendedLogger logger, String name, MessageFactory messageFactory) {
        super(logger, name, messageFactory);
    }

    /**
     * For INFO and more severe levels (lower intLevel: INFO 400, WARN 300, ERROR 200, FATAL 100),
     * a throwable is logged on its own at DEBUG with an empty message and printed. The message is
     * then logged at its own level without it. So error(msg, e) files the stack trace under DEBUG,
     * where a configuration that filters DEBUG out will hide it.
     */
    private void doLog(Level level, Object msg, Throwable t) {
        if (level.intLevel() <= Level.INFO.intLevel() && t != null) {
            logIfEnabled(FQCN, Level.DEBUG, null, "", t);
            System.out.println(t);
        }
        logIfEnabled(FQCN, level, null, msg, null);
        System.out.println(msg);
    }

    @Override
    public void trace(String message) {
        doLog(Level.TRACE, message, null);
    }

    @Override
    public void trace(Object message) {
        doLog(Level.TRACE, message, null);
    }

    @Override
    public void trace(String message, Throwable t) {
        doLog(Level.TRACE, message, null);
    }

    /**
     * Writes only to Log4j at DEBUG and, unlike doLog, prints nothing to standard output.
     */
    public void developer(Object message) {
        logIfEnabled(FQCN, Level.DEBUG, null, message, null);
    }

    public void developer(String message, Throwable t) {
        logIfEnabled(FQCN, Level.DEBUG, null, message, t);
    }

    @Override
    public void debug(String message) {
        doLog(Level.DEBUG, message, null);
    }

    @Override
    public void debug(Object message) {
        doLog(Level.DEBUG, message, null);
    }

    @Override
    public void debug(String message, Throwable t) {
        doLog(Level.DEBUG, message, null);
    }

    @Override
    public void info(String message) {
        doLog(Level.INFO, message, null);
    }

    @Override
    public void info(Object message) {
        doLog(Level.INFO, message, null);
    }

    @Override
    public void info(String message, Throwable t) {
        doLog(Level.INFO, message, t);
    }

    @Override
    public void warn(String message) {
        doLog(Level.WARN, message, null);
    }

    @Override
    public void warn(Object message) {
        doLog(Level.WARN, message, null);
    }

    @Override
    public void warn(String message, Throwable t) {
        doLog(Level.WARN, message, t);
    }

    @Override
    public void error(String message) {
        doLog(Level.ERROR, message, null);
    }

    @Override
    public void error(Object message) {
        doLog(Level.ERROR, message, null);
    }

    @Override
    public void error(String message, Throwable t) {
        doLog(Level.ERROR, message, t);
    }

    @Override
    public void fatal(String message) {
        doLog(Level.FATAL, message, null);
    }

    @Override
    public void fatal(Object message) {
        doLog(Level.FATAL, message, null);
    }

    @Override
    public void fatal(String message, Throwable t) {
        doLog(Level.FATAL, message, t);
    }
}
