/*
 * Holds the process's logging settings in one lazily created instance. Each getter prefers a value
 * set through its setter, then a system property under sl.log, then a built-in default. Getters
 * reread the properties on every call, so a property changed at runtime shows on the next read
 * unless a setter has fixed the value. LogFactory reads these values each time it builds a logger.
 */
package io.velradex.onpremise.agents.commons.logging;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class LogConfiguration {
    /**
     * Null in each override field means "not set", so passing null to a setter brings back the
     * property-based value.
     */
    private Boolean enabled = null;
    private Boolean appendToConsole = null;
    private Boolean appendToFile = null;
    private String logFileName = null;
    private String logsFolder = null;
    private Integer fileCount = null;
    private Integer logLimitInKB = null;
    private String logLevel = null;

    @Override
    public String toString() {
        // Prints the effective values through the getters, not the raw override fields.
        return "LogConfiguration {" +
                "isEnabled():" + isEnabled() +
                ", isAppendToConsole():" + isAppendToConsole() +
                ", isAppendToFile():" + isAppendToFile() +
                ", getLogFileName():" + getLogFileName() +
                ", getLogsFolder():" + getLogsFolder() +
                ", getFileCount():" + getFileCount() +
                ", getLogLimitInKB():" + getLogLimitInKB() +
                ", getLogLevel():" + getLogLevel() +
                '}';
    }

    private final int KILO_BYTE = 1024;


    private LogConfiguration() {

    }

    /**
     * The holder class is loaded, and the instance built, only on the first call, because the JVM
     * initializes nested classes lazily.
     */
    public static LogConfiguration getInstance() {
        return SingletonHolder.getInstance();
    }

    public boolean isEnabled() {
        if (enabled != null) {
            return enabled;
        }
        String property = System.getProperty("sl.log.enabled");
        // parseBoolean gives true only for "true" in any case, so a missing property leaves
        // logging off.
        boolean isLogEnabled = Boolean.parseBoolean(property);
        return isLogEnabled;
    }

    public boolean isAppendToConsole() {
        if (appendToConsole != null) {
            return appendToConsole;
        }
        String property = System.getProperty("sl.log.toConsole");
        // An absent or empty sl.log.toConsole falls back to sl.log.console; for example, setting
        // only sl.log.console=TRUE yields true.
        if (property == null || property.equals("")) {
            property = System.getProperty("sl.log.console");
        }
        boolean isAppendToConsole = Boolean.parseBoolean(property);
        return isAppendToConsole;
    }

    public boolean isAppendToFile() {
        if (appendToFile != null) {
            return appendToFile;
        }
        String property = System.getProperty("sl.log.toFile");
        boolean isAppendToFile = Boolean.parseBoolean(property);
        return isAppendToFile;
    }

    public String getLogFileName() {
        if (!StringUtils.isNullOrEmpty(logFileName)) {
            return logFileName;
        }
        String filename = System.getProperty("sl.log.filename");
        // An empty or missing sl.log.filename gives "java-agent", the name LogFactory joins onto
        // the logs folder.
        if (filename == null || filename.equals("")) {
            filename = "java-agent";
        }
        return filename;
    }


    public String getLogsFolder() {
        if (!StringUtils.isNullOrEmpty(logsFolder)) {
            return logsFolder;
        }
        String folder = System.getProperty("sl.log.folder");
        if (folder == null || folder.equals("")) {
            folder = "logs";
        }

        return folder;
    }


    public int getFileCount() {
        if (fileCount != null) {
            return fileCount;
        }
        int filesCount = 10;
        String property = System.getProperty("sl.log.count");
        if (property != null && !property.equals("")) {
            // A non-numeric value makes parseInt throw NumberFormatException; LogFactory's
            // getLogger catches it and hands out NullLogger.INSTANCE.
            filesCount = Integer.parseInt(property);
        } else {
            return filesCount;
        }
        return filesCount;
    }

    public int getLogLimitInKB() {
        if (logLimitInKB != null) {
            return logLimitInKB;
        }
        // Without the property the limit is 10 * 1024 = 10240 KB; a setting such as
        // sl.log.limit=512 replaces it and is read as KB.
        int logLimit = 10 * KILO_BYTE; // Default size == 10M
        String property = System.getProperty("sl.log.limit");
        if (property != null && !property.equals("")) {
            logLimit = Integer.parseInt(property);
        } else {
            return logLimit;
        }
        return logLimit;
    }

    /**
     * A value from setLogLevel overrides sl.log.level and is matched ignoring case. Null, or any
     * unlisted name such as "warning", falls through to OFF.
     */
    public Level getLogLevel() {
        String property = System.getProperty("sl.log.level");
        if (logLevel != null) {
            property = logLevel;
        }

        if ("trace".equalsIgnoreCase(property)) {
            return Level.TRACE;
        }

        if ("debug".equalsIgnoreCase(property)) {
            return Level.DEBUG;
        }

        if ("info".equalsIgnoreCase(property)) {
            return Level.INFO;
        }

        if ("warn".equalsIgnoreCase(property)) {
            return Level.WARN;
        }

        if ("error".equalsIgnoreCase(property)) {
            return Level.ERROR;
        }

        if ("all".equalsIgnoreCase(property)) {
            return Level.ALL;
        }

        if ("off".equalsIgnoreCase(property)) {
            return Level.OFF;
        }

        return Level.OFF;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setAppendToConsole(Boolean appendToConsole) {
        this.appendToConsole = appendToConsole;
    }

    public void setAppendToFile(Boolean appendToFile) {
        this.appendToFile = appendToFile;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public void setLogsFolder(String logsFolder) {
        this.logsFolder = logsFolder;
    }

    public void setFileCount(Integer fileCount) {
        this.fileCount = fileCount;
    }

    public void setLogLimitInKB(Integer logLimitInKB) {
        this.logLimitInKB = logLimitInKB;
    }

    /**
     * A value such as "Debug" works here, because getLogLevel compares ignoring case.
     */
    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    private static class SingletonHolder {
        static final LogConfiguration INSTANCE = new LogConfiguration();

        static LogConfiguration getInstance() {
            return INSTANCE;
        }
    }

}
