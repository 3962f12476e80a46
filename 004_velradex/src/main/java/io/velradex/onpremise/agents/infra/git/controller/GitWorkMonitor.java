/*
 * Accumulates the messages produced while git data is collected and later delivers them as agent
 * events. Each add method writes to the logger (some only when showInLog is true) and appends to
 * one of the category lists, which stay in memory until reportToCockpit or toString reads them.
 * reportToCockpit sends nothing unless setWorkDone has been called first, so callers must mark the
 * work finished before reporting. The monitor also carries the GitCommandFactory that workflow
 * steps reach through GitWorkProc.getCommandFactory.
 */
package io.velradex.onpremise.agents.infra.git.controller;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.engine.AgentEventsController;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEvent;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.GitEvents;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Contains all the git info messages which are reported to cockpit
 *
 *
 */
@EqualsAndHashCode
public class GitWorkMonitor {
    private static Logger LOG = LogFactory.getLogger(GitWorkMonitor.class);
    /**
     * Section keys for toString; each non-empty list becomes one JSON-style object keyed by one of
     * these names.
     */
    private static final String INFOS = "GIT INFOS";
    private static final String DEBUGS = "GIT DEBUGS";
    private static final String WARNINGS = "GIT WARNINGS";
    private static final String ERRORS = "GIT ERRORS";
    private static final String EXCEPTIONS = "GIT EXCEPTIONS";
    @Getter
    private String gitVersionInfo;
    @Getter
    @Setter
    private List<String> gitConfigurationInfos = new ArrayList<>();
    @Getter
    @Setter
    private List<String> infos = new ArrayList<>();
    @Getter
    @Setter
    private List<String> debugs = new ArrayList<>();
    @Getter
    @Setter
    private List<String> warnings = new ArrayList<>();
    @Getter
    @Setter
    private List<String> errors = new ArrayList<>();
    @Getter
    @Setter
    private List<ExceptionInfo> exceptions = new ArrayList<>();
    @Getter@Setter
    private boolean workDone = false;
    @Getter@Setter
    private GitCommandFactory commandFactory;


    /**
     * Supplies a fresh GitCommandFactory, so getCommandFactory returns a non-null factory unless a
     * caller passes or sets null.
     */
    public GitWorkMonitor() {
        this(new GitCommandFactory());
    }

    public GitWorkMonitor(GitCommandFactory commandFactory) {
        this.commandFactory = commandFactory;
    }

    /**
     * Checks only the five message lists; a monitor holding just a version string or configuration
     * entries still counts as empty, which makes toString return null for it.
     */
    public boolean isEmpty() {
        return (this.infos.isEmpty() &&
                this.debugs.isEmpty() &&
                this.warnings.isEmpty() &&
                this.errors.isEmpty() &&
                this.exceptions.isEmpty()
        );
    }

    public void setWorkDone() {
        this.workDone = true;
    }

    /**
     * Hand-written setter so the version text is logged at info level as it is stored;
     * reportToCockpit sends it only when it is non-null.
     */
    public void setGitVersionInfo(String gitVersionInfo) {
        LOG.info(gitVersionInfo);
        this.gitVersionInfo = gitVersionInfo;
    }

    /**
     * Logging is optional, but the stored entry always goes through
     * StringUtils.stripEndLinesAndTabs first; addGitWorkConfiguration below stores its value
     * unchanged and never logs.
     */
    public void addGitRepoConfiguration(String value, boolean showInLog) {
        if (showInLog) {
            LOG.info(value);
        }
        this.gitConfigurationInfos.add(StringUtils.stripEndLinesAndTabs(value));
    }

    public void addGitWorkConfiguration(String value) {
        this.gitConfigurationInfos.add(value);
    }

    /**
     * The message is logged whole but stored split by StringUtils.splitToLines, so a three-line
     * message adds three entries to infos; addDebug does the same for debugs.
     */
    public void addInfo(String msg, boolean showInLog) {
        if (showInLog) {
            LOG.info(msg);
        }
        String[] lines = StringUtils.splitToLines(msg);
        this.infos.addAll(Arrays.asList(lines));
    }

    public void addDebug(String msg) {
        LOG.debug(msg);
        String[] lines = StringUtils.splitToLines(msg);
        this.debugs.addAll(Arrays.asList(lines));
    }

    /**
     * Unlike infos and debugs, warnings and errors are stored as one entry per call without line
     * splitting, and are always logged.
     */
    public void addWarning(String warning) {
        LOG.warn(warning);
        this.warnings.add(warning);
    }

    public void addError(String error) {
        LOG.error(error);
        this.errors.add(error);
    }

    /**
     * Keeps the message, scope class and throwable together so reportToCockpit can pass all three
     * to sendSuperUserExceptionMessage; the throwable is also logged with the message at error
     * level.
     */
    public void addException(String msg, Class<?> scope, Throwable exception) {
        this.exceptions.add(new ExceptionInfo(msg, scope, exception));
        LOG.error(msg, exception);
    }

    /**
     * Events go out in a fixed order: version, then one configuration event per entry, then one
     * event carrying the whole info, debug, warning or error list when that list is non-empty,
     * then one super-user message per exception. Each event is stamped with the time clock read at
     * its creation. The lists are not cleared, so a second call resends everything.
     */
    public void reportToCockpit(AgentEventsController eventsController) {
        if (this.workDone) {
            if (this.gitVersionInfo != null) {
                sendEvent(eventsController, new GitEvents.GitVersionEvent(this.gitVersionInfo,
                        eventsController.getTimeClockDispatcher().getTimeClock()));
            }
            for (String entry : this.gitConfigurationInfos) {
                sendEvent(eventsController, new GitEvents.GitConfigurationEvent(entry,
                        eventsController.getTimeClockDispatcher().getTimeClock()));
            }
            if (!this.infos.isEmpty()) {
                sendEvent(eventsController, new GitEvents.GitInfoEvent(this.infos,
                        eventsController.getTimeClockDispatcher().getTimeClock()));
            }
            if (!this.debugs.isEmpty()) {
                sendEvent(eventsController, new GitEvents.GitDebugEvent(this.debugs,
                        eventsController.getTimeClockDispatcher().getTimeClock()));
            }
            if (!this.warnings.isEmpty()) {
                sendEvent(eventsController, new GitEvents.GitWarningEvent(this.warnings,
                        eventsController.getTimeClockDispatcher().getTimeClock()));
            }
            if (!this.errors.isEmpty()) {
                sendEvent(eventsController, new GitEvents.GitErrorEvent(this.errors,
                        eventsController.getTimeClockDispatcher().getTimeClock()));
            }
            // Exceptions bypass sendEvent, so they produce no extra Sending log line.
            for (ExceptionInfo e : this.exceptions) {
                eventsController.sendSuperUserExceptionMessage(AgentEventsController.NotifMsgLevel.ERROR, e.getScope(), e.getMsg(), e.getException());
            }
        }
    }

    /**
     * Logs each event through its toString before handing it to the controller.
     */
    private <T extends AgentEvent> void sendEvent(AgentEventsController eventsController, T event) {
        LOG.info("Sending {}" , event);
        eventsController.sendEvent(event);
    }


    @Override
    public String toString() {
        // Returns null rather than an empty string when all five lists are empty.
        if (isEmpty()) {
            return null;
        }
        // Sections are appended back to back with no separator, so infos [a] and errors [b] give
        // {"GIT INFOS":...}{"GIT ERRORS":...}, each list rendered by JsonObjectMapper.
        StringBuilder builder = new StringBuilder();
        if (!this.infos.isEmpty()) {
            builder.append(toString(INFOS, this.infos));
        }
        if (!this.debugs.isEmpty()) {
            builder.append(toString(DEBUGS, this.debugs));
        }
        if (!this.warnings.isEmpty()) {
            builder.append(toString(WARNINGS, this.warnings));
        }
        if (!this.errors.isEmpty()) {
            builder.append(toString(ERRORS, this.errors));
        }
        if (!this.exceptions.isEmpty()) {
            builder.append(toString(EXCEPTIONS, this.exceptions));
        }

        return builder.toString();
    }

    private <T> String toString(String name, List<T> list) {
        return String.format("{\"%s\":%s}", name, JsonObjectMapper.toJson(list));
    }


    @ToString
    @Getter
    @Setter
    @EqualsAndHashCode
    @AllArgsConstructor
    public static class ExceptionInfo {
        private String msg;
        private Class<?> scope;
        private Throwable exception;
    }
}
