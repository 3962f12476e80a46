/*
 * Holds the agent's logging settings, each resolved from an explicitly set field first and
 * otherwise from a JVM system property or a default. Setters that change an output target call
 * autoConfigure, which keeps the level above OFF when timer sending, console or file output is on
 * and sets OFF when none is. It then passes the resolved level to LogFactory as the console level.
 * The send interval is stored in both minutes and seconds, and setSendIntervalMins writes both so
 * that isSendLogsOnTimer sees the change.
 */
package io.velradex.onpremise.agents.logs.config;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogConfiguration;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Setter;

public class LogbackLogConfiguration extends LogConfiguration {

    public static final String DEFAULT_LOGS_FOLDER = "logs";

    public static final int DEFAULT_FILES_COUNT = 10;

    //in mb
    public static final int DEFAULT_FILES_SIZE_MB = 10;

    //every 5 mins
    public static final int DEFAULT_SEND_INTERVAL_MINS = 5;

    //in mb
    public static final int DEFAULT_SEND_MAX_SIZE_MB = 10;

    /**
     * Seconds per minute, used to turn the minutes interval into seconds.
     */
    private static int SECS_60 = 60 ;

    /**
     * Null means unset, and the getter then reads sl.log.toFile; the other boxed fields below
     * follow the same rule, each with its own property.
     */
    private Boolean appendToFile = null;

    @Setter
    private Boolean sendLogsOnShutdown = null;

    @Setter
    private String logFileName = null;

    @Setter
    private String logsFolder = null;

    @Setter
    private Integer fileCount = null;

    @Setter
    private Integer logLimitInMB = null;

    /**
     * Has no Lombok setter; setSendIntervalMins writes it and also fills sendIntervalSecs.
     */
    private Integer sendIntervalMins = null;

    /**
     * A directly set seconds value wins in getSendIntervalSecs and leaves getSendIntervalMins
     * unchanged.
     */
    @Setter
    private Integer sendIntervalSecs = null;

    @Setter
    private Integer sendMaxSizeMB = null;

    /**
     * Uses five minutes only when the interval is exactly zero, so autoConfigure then sees
     * isSendLogsOnTimer as true; shutdown sending is forced off afterwards.
     */
    public void autoConfigureSendLogsByTimer() {
        if (getSendIntervalMins() == 0) {
            setSendIntervalMins(DEFAULT_SEND_INTERVAL_MINS);
        }
        autoConfigure();
        setSendLogsOnShutdown(false);
    }

    public void autoConfigureSendLogsOnShutdown() {
        // Example: sl.log.sendIntervalMin=3 takes the timer path with 180 seconds, while 0 with
        // shutdown sending on turns file output on, and that setter reruns autoConfigure.
        if (getSendIntervalMins() > 0) {
            autoConfigureSendLogsByTimer();
        } else {
            if (isSendLogsOnShutdown()) {
                setAppendToFile(true);
            }
        }
    }

    public void autoConfigure() {
        if (isSendLogsOnTimer() || isAppendToConsole() || isAppendToFile() ) {
            forceLevelNotOff();
        } else {
            if (!isSendLogsOnTimer() && !isAppendToConsole() && !isAppendToFile()) {
                setLogLevel(Level.OFF);
            }
        }
        // The level may come from sl.log.level when nothing was set, and it is reapplied on every
        // call.
        LogFactory.setConsoleLogLevel(getLogLevel());
    }

    @Override
    public void setAppendToConsole(Boolean appendToConsole) {
        super.setAppendToConsole(appendToConsole);
        // Reruns so the level follows the new console setting.
        autoConfigure();
    }

    public boolean isAppendToFile() {
        if (appendToFile != null) {
            return appendToFile.booleanValue();
        }

        // A missing property parses as false.
        return Boolean.parseBoolean(System.getProperty("sl.log.toFile"));
    }

    public void setAppendToFile(boolean appendToFile) {
        this.appendToFile = Boolean.valueOf(appendToFile);
        autoConfigure();
    }

    /**
     * Never returns null, because the fallback is a parsed primitive, so the unboxing in
     * autoConfigureSendLogsOnShutdown holds.
     */
    public Boolean isSendLogsOnShutdown() {
        if (sendLogsOnShutdown != null) {
            return sendLogsOnShutdown;
        }

        return Boolean.parseBoolean(System.getProperty("sl.log.sendLogsOnShutdown"));
    }

    /**
     * Goes through seconds, so either a direct seconds value or a minutes value turns the timer
     * on.
     */
    public boolean isSendLogsOnTimer() {
        return getSendIntervalSecs() > 0;
    }

    public String getLogFileName() {
        // An empty name counts as unset, the same as null.
        if (!StringUtils.isNullOrEmpty(logFileName)) {
            return logFileName;
        }

        String value = SystemPropertiesHelper.getStrProperty("sl.log.filename", "sl-java-agent");
        return StringUtils.removeWrappingSingleQuotes(value);
    }

    public String getLogsFolder() {
        if (!StringUtils.isNullOrEmpty(logsFolder)) {
            return logsFolder;
        }

        String value = SystemPropertiesHelper.getStrProperty("sl.log.folder", DEFAULT_LOGS_FOLDER);
        return StringUtils.removeWrappingSingleQuotes(value);
    }

    public int getFileCount() {
        if (fileCount != null) {
            return fileCount.intValue();
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.count", DEFAULT_FILES_COUNT);
    }

    public int getLogLimitInMB() {
        if (logLimitInMB != null) {
            return logLimitInMB.intValue();
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.limit", DEFAULT_FILES_SIZE_MB);
    }

    @Override
    public Level getLogLevel() {
        // Once any level is set on the superclass, for example by autoConfigure, sl.log.level is
        // no longer consulted.
        Level forced  = super.getLogLevel();
        Level calculated = levelPropertyValue();

        return forced != null ? forced : calculated;
    }

    /**
     * A missing or empty property gives OFF and an unknown name gives INFO, so this never returns
     * null.
     */
    private Level levelPropertyValue() {
        String propValue = System.getProperty("sl.log.level");
        if (StringUtils.isNullOrEmpty(propValue)) {
            return Level.OFF;
        }

        if (Level.get(propValue) != null)
            return Level.get(propValue);
        else
            return Level.INFO;
    }

    public void setSendIntervalMins(int sendIntervalMins) {
        this.sendIntervalMins = Integer.valueOf(sendIntervalMins);
        // Example: 5 minutes gives 300 seconds; both fields are written so that an earlier
        // explicit seconds value cannot disagree.
        this.sendIntervalSecs = sendIntervalMins * SECS_60;
    }

    public int getSendIntervalMins() {
        if (sendIntervalMins != null) {
            return sendIntervalMins;
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.sendIntervalMin", 0);
    }

    public int getSendIntervalSecs() {
        if (sendIntervalSecs != null) {
            return sendIntervalSecs.intValue();
        }

        // With no explicit seconds, a zero or negative minutes value yields 0, which means no
        // timer.
        int intervalInMins = getSendIntervalMins();
        if (intervalInMins > 0) {
            return intervalInMins * SECS_60;
        }

        return 0;
    }

    public int getSendMaxSizeMB() {
        if (sendMaxSizeMB != null) {
            return sendMaxSizeMB;
        }

        return SystemPropertiesHelper.getIntProperty("sl.log.sendMaxSizeMB", DEFAULT_SEND_MAX_SIZE_MB);
    }

    @Override
    public String toString() {
        return String.format("(appendToConsole=%s, appendToFile=%s, sendIntervalMins=%s, sendLogsOnShutdown=%s, logFileName=%s, logsFolder=%s, fileCount=%s, logLimitInMB=%s, logLevel=%s, sendMaxEntries=%s)",
                isAppendToConsole(),
                isAppendToFile() ,
                getSendIntervalMins(),
                isSendLogsOnShutdown(),
                getLogFileName(),
                getLogsFolder(),
                getFileCount(),
                getLogLimitInMB(),
                getLogLevel().getName(),
                getSendMaxSizeMB()
        );
    }


    /**
     * Only a null or OFF level becomes INFO; any other level is kept.
     */
    private void forceLevelNotOff() {
        final Level current = getLogLevel();

        if (current == null) {
            setLogLevel(Level.INFO);
            return;
        }

        if (Level.OFF == current) {
            setLogLevel(Level.INFO);
        }
    }

    /**
     * Level.get gives null for an unknown name, and getLogLevel then falls back to sl.log.level.
     */
    public void setLogLevel(String logLevel) {
        this.setLogLevel(Level.get(logLevel));
    }
}
