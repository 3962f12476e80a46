package io.velradex.onpremise.agents.logback;

import io.velradex.dependencies.ch.qos.logback.classic.PatternLayout;
import io.velradex.dependencies.ch.qos.logback.classic.spi.ILoggingEvent;
import io.velradex.dependencies.ch.qos.logback.core.AppenderBase;

import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimerFactory;
import io.velradex.onpremise.agents.logs.config.LogbackLogConfiguration;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogData;
import io.velradex.onpremise.agents.logs.service.proxy.api.LogsServiceProxy;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the agent's log lines and sends them to the server on a timer, while the log
 * configuration asks for it (sl.log.sendIntervalMin). At most sendMaxSizeMB of lines are kept
 * between two sends; later lines are dropped. Stopping sends what is left.
 */
public class SLAppender extends AppenderBase<ILoggingEvent> {

    /**
     * linesLock guards lines, linesBytes and droppedLines. The monitor of this guards the timer
     * and the target fields, so append never waits on a timer restart.
     */
    private final Object linesLock = new Object();
    private List<String> lines = new ArrayList<>();
    private long linesBytes;
    private int droppedLines;

    private PatternLayout layout;
    private RecurrentTimer sendTimer;

    /**
     * Volatile because append and send read it without holding the monitor of this.
     */
    private volatile LogsServiceProxy logsServiceProxy;
    private String customerId;
    private String appName;
    private String labId;

    /**
     * Sets where and for whom lines are sent, and starts sending if the configuration asks for it.
     */
    public void initLogServiceProxyAndTimer(LogsServiceProxy logsServiceProxy, String customerId, String appName, String labId) {
        synchronized (this) {
            this.customerId = customerId;
            this.appName = appName;
            this.labId = labId;
            this.logsServiceProxy = logsServiceProxy;
        }
        refreshAfterConfigurationChanged();
    }

    /**
     * Applies the current log configuration: restarts the timer with its interval, or stops it
     * (sending what is kept) when sending is off; the agent loggers take the current level.
     */
    public void refreshAfterConfigurationChanged() {
        LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
        boolean sending = isSendingConfigured(logConfig);
        synchronized (this) {
            // The old timer is always stopped first, so an interval change replaces it and two
            // timers never run at once.
            stopTimer();
            if (sending) {
                LogbackConfigurator.INSTANCE.setLevel(LogbackConfigurator.mapToLogbackLevel(logConfig.getLogLevel()));
                sendTimer = RecurrentTimerFactory.createRecurrentTimer(SLAppender.class, logConfig.getSendIntervalSecs(), TimeUnit.SECONDS, this::send);
                sendTimer.start();
            }
        }
        // Lines kept while sending was on are flushed once it is turned off.
        if (!sending) {
            send();
        }
    }

    @Override
    public void start() {
        layout = new PatternLayout();
        layout.setContext(getContext());
        layout.setPattern(CustomContextInitilizer.FILE_PATTERN);
        layout.start();
        super.start();
    }

    /**
     * Stops the timer and sends the lines kept so far.
     */
    @Override
    public void stop() {
        // The timer is stopped under the lock, and the final send runs after it.
        synchronized (this) {
            stopTimer();
        }
        send();
        super.stop();
    }

    @Override
    protected void append(ILoggingEvent event) {
        LogbackLogConfiguration logConfig = LogbackConfigurator.getLogConfiguration();
        if (!isSendingConfigured(logConfig)) {
            return;
        }
        // The pattern ends with %n. \R strips either \n or \r\n from the end only.
        String line = layout.doLayout(event).replaceAll("\\R$", "");
        // The limit counts UTF-8 bytes, not characters.
        long lineBytes = line.getBytes(StandardCharsets.UTF_8).length;
        synchronized (linesLock) {
            // A line that would cross the limit is dropped and counted. A shorter line that comes
            // later can still fit.
            if (linesBytes + lineBytes > Constants.toBytes(logConfig.getSendMaxSizeMB())) {
                droppedLines++;
                return;
            }
            lines.add(line);
            linesBytes += lineBytes;
        }
    }

    private boolean isSendingConfigured(LogbackLogConfiguration logConfig) {
        return logsServiceProxy != null && logConfig.isSendLogsOnTimer();
    }

    private void send() {
        List<String> toSend;
        int dropped;
        synchronized (linesLock) {
            // The list is swapped under the lock and sent outside it, so append is not blocked
            // during the call. The old list then belongs to send alone.
            toSend = lines;
            dropped = droppedLines;
            lines = new ArrayList<>();
            linesBytes = 0;
            droppedLines = 0;
        }
        if (dropped > 0) {
            // The note is added even if it takes the batch past the size limit.
            toSend.add(String.format("%d log lines were dropped: more than the size limit since the last send", dropped));
        }
        LogsServiceProxy proxy = logsServiceProxy;
        // With no target, the lines already taken are discarded.
        if (proxy == null || toSend.isEmpty()) {
            return;
        }
        try {
            proxy.sendLogs(labId, customerId, appName, new LogData(toSend));
        } catch (Exception e) {
            // addError goes to logback's status manager, not to a logger, so it does not come back
            // through append. Lines of a failed send are not put back.
            addError("Failed to send logs to the server", e);
        }
    }

    private void stopTimer() {
        if (sendTimer != null) {
            sendTimer.stop();
            sendTimer = null;
        }
    }
}
