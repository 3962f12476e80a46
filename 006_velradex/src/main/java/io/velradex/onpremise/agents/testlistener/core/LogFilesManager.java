/*
 * Uploads the agent's own log files to the logs service once, at shutdown. sendLogsOnShutdown
 * guards with an atomic flag so only the first call does any work, then checks the
 * sendLogsOnShutdown setting. It reads every file in the configured logs folder whose name starts
 * with the configured log file name. Files are ordered by a reverse path sort, and each becomes
 * one LogFileData with the total count, its 1-based position, its path and its lines, sent one per
 * request. Configuration updates replace the identifiers used for sending, but the log settings
 * and the service proxy stay as taken from the constructor's configuration.
 */
package io.velradex.onpremise.agents.testlistener.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogFileData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxyHandler;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogFilesManager implements ConfigurationListener<TestListenerConfiguration> {

    private static Logger LOG = LogFactory.getLogger(LogFilesManager.class);

    private TestListenerConfiguration configuration;
    private LogsServiceProxy logsServiceProxy;
    private LogbackLogConfiguration logConfiguration;
    /**
     * Set to true by the first shutdown call and never reset, which makes later calls no-ops.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * Used as the file content when reading fails; the same text is also logged with the
     * exception.
     */
    public static final String LOG_READING_ERROR_CONTENT = "Error while trying to read log file";


    /**
     * This constructor leaves the configuration, the proxy and the log settings unset.
     */
    public LogFilesManager(){}

    public LogFilesManager(TestListenerConfiguration configurationData){
        this.configuration = configurationData;
        logConfiguration = configurationData.getLogConfiguration();
        logsServiceProxy = new LogsServiceProxyHandler(configurationData);
    }

    public void sendLogsOnShutdown() {
        // getAndSet claims the flag atomically, so two concurrent shutdown paths cannot both send.
        // The flag is claimed even when sending then turns out to be disabled.
        boolean isAlreadySending = isSending.getAndSet(true);
        if (isAlreadySending) {
            LOG.info("Already sent log files. No need to send log files again.");
            return;
        }
        if (!logConfiguration.isSendLogsOnShutdown()) {
            LOG.info("submitLogs: sending/logs disabled.");
            return;
        }

        List<LogFileData> logs = readLogs();
        if (logs == null || logs.isEmpty()) {
            LOG.info("submitLogs: nothing to send.");
            return;
        }

        // Each file is sent in its own call, in sorted order.
        for (LogFileData log : logs) {
            logsServiceProxy.sendLogs(configuration.getLabId(), configuration.getCustomerId(), configuration.getAppName(), log);
        }
    }

    protected List<LogFileData> readLogs() {
        List<String> sortedLogFiles = getLogFilesSorted();
        return createLogFileDataList(sortedLogFiles);
    }

    private List<LogFileData> createLogFileDataList(List<String> sortedLogFiles) {
        List<LogFileData> logs = new ArrayList<LogFileData>();

        int filesSize = sortedLogFiles.size();
        for (int i=0; i<filesSize; i++){
            String fileAbsolutePath = sortedLogFiles.get(i);

            List<String> fileContent;
            try {
                fileContent = Files.readAllLines(Paths.get(fileAbsolutePath), StandardCharsets.UTF_8);
            } catch (Exception e) {
                // An unreadable file is still sent, with this single line as its content, so the
                // total count and the positions stay consistent.
                fileContent = Arrays.asList(LOG_READING_ERROR_CONTENT);
                LOG.error(LOG_READING_ERROR_CONTENT, e);
            }

            // Example: with three files the entries are numbered 1 of 3, 2 of 3 and 3 of 3 in list
            // order.
            LogFileData logFileData = new LogFileData(filesSize, i+1, fileAbsolutePath, fileContent);
            logs.add(logFileData);
        }
        return logs;
    }

    private List<String> getLogFilesSorted() {
        List<String> logFilesNames = getLogFilesNames();
        // An ascending sort followed by a reverse gives descending order of absolute paths, e.g.
        // agent.log.2, agent.log.1, agent.log.
        Collections.sort(logFilesNames);
        Collections.reverse(logFilesNames);
        return logFilesNames;
    }

    private List<String> getLogFilesNames() {
        List<String> logFilesNames = new ArrayList<String>();
        try {
            File logsFolder = new File(logConfiguration.getLogsFolder());
            // Any exception while listing, such as for a missing folder, is caught below, and the
            // result is whatever names were gathered so far, possibly none.
            File[] logFiles = logsFolder.listFiles();
            for (File logFile : logFiles) {
                // Matching is by name prefix, so files whose names extend the base name are
                // included too.
                if (logFile.getName().startsWith(logConfiguration.getLogFileName()))
                    logFilesNames.add(logFile.getAbsolutePath());
            }
        } catch (Exception e) {
            LOG.error("Error while trying to read log files. Error:", e);
        }
        return logFilesNames;
    }

    @Override
    public void onConfigurationChanged(TestListenerConfiguration configuration) {
        LOG.info("configuration was updated");
        // Only the configuration is replaced; logConfiguration and logsServiceProxy keep their
        // constructor values.
        this.configuration = configuration;
    }

}
