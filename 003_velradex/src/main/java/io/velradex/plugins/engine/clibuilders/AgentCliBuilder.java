/*
 * Shared base for agent command-line builders. execute runs three subclass hooks in a fixed order,
 * and the put helpers send each value either into destArgs for Maven or to subclass-provided
 * storage for Gradle and sbt. Values are read through getters that combine the goal's
 * PluginParameters with the per-run PluginExecData, preferring build-session values for app,
 * branch and build. Empty values are dropped rather than emitted. destArgs is never cleared, so
 * each builder instance is meant for one execute call.
 */
package io.velradex.plugins.engine.clibuilders;

import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginParameters;
import io.velradex.plugins.engine.api.PluginType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Builds an agent's command line in three parts: arguments before the system properties, the
 * system properties, arguments after them. For Maven everything goes into one list of words
 * (destArgs); for Gradle and sbt the system properties go into a map and the arguments to the
 * subclass.
 */
public abstract class AgentCliBuilder {

    @Getter
    private final PluginGoal goal;
    @Getter
    private final PluginExecData execData;
    /**
     * putJavaArg adds to this list for every plugin type; the argument and property helpers add to
     * it only for Maven.
     */
    @Getter
    private final List<String> destArgs = new ArrayList<>();

    public AgentCliBuilder(PluginGoal goal, PluginExecData execData) {
        this.goal = goal;
        this.execData = execData;
    }

    public void execute() {
        // The hooks append in this order, so the words in destArgs follow it. Calling execute
        // again appends every word a second time.
        putAgrsBeforeSysProperties();
        putSysProperties();
        putArgsAfterSysProperties();
    }

    /**
     * The words joined by single spaces, as one command line.
     */
    public String asString() {
        // Words are joined without any quoting. Only values passed through putSysPropertyInQuotes
        // carry single quotes, so a space inside any other word splits it when the line is parsed.
        return String.join(" ", destArgs);
    }

    protected abstract void putAgrsBeforeSysProperties();

    protected abstract void putSysProperties();

    protected abstract void putArgsAfterSysProperties();

    protected abstract String getLogFileName();

    protected abstract String getLogFolderName();

    protected abstract Map<String, String> getGradlePluginSysProps();

    protected abstract void putGradleArgument(String argName);

    protected abstract void putGradleArgument(String argName, String value);

    protected abstract boolean isLogDisabled();

    protected boolean isMavenPlugin() {
        return goal.getPluginType() == PluginType.maven;
    }

    protected PluginParameters getGoalParams() {
        return goal.getParams();
    }

    protected String withDash(String argName) {
        return "-" + argName;
    }

    protected void putJavaArg() {
        destArgs.add(getGeneralParams().getJavaPath());
    }

    protected void putArgument(String argName) {
        // Maven gets "-name" in destArgs; for other types the bare name goes to the subclass,
        // which decides its form.
        if (isMavenPlugin()) {
            destArgs.add(withDash(argName));
        } else {
            putGradleArgument(argName);
        }
    }

    /**
     * An argument without a value is left out.
     */
    protected void putArgument(String argName, String value) {
        // null and "" both skip the argument, e.g. putArgument("token", "") adds nothing.
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        if (isMavenPlugin()) {
            destArgs.add(withDash(argName));
            destArgs.add(value);
        } else {
            putGradleArgument(argName, value);
        }
    }

    /**
     * A property without a value is left out (false is returned). Maven gets "-Dname=value" in
     * the command line, Gradle and sbt an entry of the system-properties map.
     */
    protected boolean putSysProperty(String propertyName, String propertyValue) {
        if (StringUtils.isNullOrEmpty(propertyValue)) {
            return false;
        }
        if (isMavenPlugin()) {
            // Example: ("sl.log.level", "info") adds "-Dsl.log.level=info" for Maven, or the map
            // entry sl.log.level -> info for Gradle and sbt.
            destArgs.add("-D" + propertyName + "=" + propertyValue);
        } else {
            getGradlePluginSysProps().put(propertyName, propertyValue);
        }
        // true means a word or map entry was actually added.
        return true;
    }

    protected boolean putSysProperty(String propertyName, boolean propertyValue) {
        // String.valueOf of a boolean is never empty, so a boolean property is always emitted,
        // false included.
        return putSysProperty(propertyName, String.valueOf(propertyValue));
    }

    /**
     * Like putSysProperty, with the value in single quotes on a Maven command line.
     */
    protected boolean putSysPropertyInQuotes(String propertyName, String propertyValue) {
        // The check runs before quoting because inSingleQuotes("") gives "''", which is not empty
        // and would pass putSysProperty's own check.
        if (StringUtils.isNullOrEmpty(propertyValue)) {
            return false;
        }
        // Gradle and sbt get the bare value because it goes into a map, not into a command-line
        // string.
        return putSysProperty(propertyName, isMavenPlugin() ? StringUtils.inSingleQuotes(propertyValue) : propertyValue);
    }

    /**
     * Passes a boolean system property of this JVM on, when it is set.
     */
    protected void readAndPutBoolSysProperty(String propertyName) {
        String value = System.getProperty(propertyName);
        // An unset property adds nothing. Any set value other than "true" (in any letter case)
        // becomes false, e.g. "yes" gives false.
        if (value != null) {
            putSysProperty(propertyName, Boolean.parseBoolean(value));
        }
    }

    protected void putLogProperties() {
        if (isLogDisabled()) {
            // With logging disabled, only sl.log.enabled=false is emitted and every other log
            // setting is skipped.
            putSysProperty("sl.log.enabled", false);
            return;
        }
        PluginParameters.GeneralParams params = getGeneralParams();
        // A null or empty log level is left out by putSysProperty's check, while both boolean
        // flags are always emitted.
        putSysProperty("sl.log.level", params.getLogLevel());
        putSysProperty("sl.log.toConsole", params.isLogToConsole());
        putSysProperty("sl.log.toFile", params.isLogToFile());
        if (params.isLogToFile()) {
            // Example: logFolder "/tmp/logs" with a subclass folder name "scanner" gives
            // "/tmp/logs/scanner" on Unix; with no logFolder the subclass name alone is used.
            String logFolder = StringUtils.isNullOrEmpty(params.getLogFolder()) ? getLogFolderName()
                    : PathUtils.join(params.getLogFolder(), getLogFolderName());
            putSysPropertyInQuotes("sl.log.folder", logFolder);
            putSysPropertyInQuotes("sl.log.filename", getLogFileName());
        }
    }

    protected void putVelradexJvmParam(boolean inQuotes) {
        putJvmParamsAsSysProps(getVelradexJvmParams(), inQuotes);
    }

    /**
     * Each entry with a value becomes a system property; the value is its String.valueOf.
     */
    protected void putJvmParamsAsSysProps(Map<String, ?> params, boolean inQuotes) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are skipped here because String.valueOf(null) gives "null", which is not
            // empty and would be emitted.
            if (entry.getValue() == null) {
                continue;
            }
            String value = String.valueOf(entry.getValue());
            if (inQuotes) {
                putSysPropertyInQuotes(entry.getKey(), value);
            } else {
                putSysProperty(entry.getKey(), value);
            }
        }
    }

    protected PluginParameters.GeneralParams getGeneralParams() {
        return getGoalParams().getGeneralParams();
    }

    protected String getToken() {
        return execData.getToken();
    }

    protected String getBuildSessionId() {
        return execData.getBuildSessionId();
    }

    /**
     * App, branch and build come from the build session when it names them, else from the
     * plugin's parameters.
     */
    protected String getAppName() {
        BuildSessionData data = execData.getBuildSessionData();
        // The session value wins only when it is non-empty. Otherwise the parameter is used, and
        // it may itself be null.
        return firstNotEmpty(data != null ? data.getAppName() : null, getGeneralParams().getAppName());
    }

    protected String getBranch() {
        BuildSessionData data = execData.getBuildSessionData();
        return firstNotEmpty(data != null ? data.getBranchName() : null, getGeneralParams().getBranch());
    }

    protected String getBuild() {
        BuildSessionData data = execData.getBuildSessionData();
        return firstNotEmpty(data != null ? data.getBuildName() : null, getGeneralParams().getBuild());
    }

    /**
     * The build scanner's own package filters, when given, win over the general ones.
     */
    protected String getPackagesincluded() {
        // isBuildScanner tests the runtime type, so only BldScanrArgsBuilder and its subclasses
        // read the scanner-specific filters; other builders get the general filter.
        String scannerValue = isBuildScanner() ? getGoalParams().getBldScanrParams().getBuildScannerPackagesincluded() : null;
        return firstNotEmpty(scannerValue, getGeneralParams().getPackagesIncluded());
    }

    protected String getPackagesexcluded() {
        String scannerValue = isBuildScanner() ? getGoalParams().getBldScanrParams().getBuildScannerPackagesexcluded() : null;
        return firstNotEmpty(scannerValue, getGeneralParams().getPackagesExcluded());
    }

    protected String getProxy() {
        return execData.getProxyConfig();
    }

    protected String getWorkspacepath() {
        return getGeneralParams().getWorkspacepath();
    }

    protected String getModuleName() {
        return goal.getModuleName();
    }

    protected String getSourceDirectory() {
        return goal.getSourceDirectory();
    }

    protected String getFilesincluded() {
        return getGeneralParams().getFilesincluded();
    }

    protected String getFilesexcluded() {
        return getGeneralParams().getFilesexcluded();
    }

    protected String getPathToMetaJson() {
        return execData.getProjectMetaDataFilePath(getModuleName());
    }

    protected boolean isRecursive() {
        return getGeneralParams().isRecursive();
    }

    protected Map<String, ?> getVelradexJvmParams() {
        return getGeneralParams().getVelradexJvmParams();
    }

    protected String getEnvironment() {
        return getGeneralParams().getEnvironment();
    }

    protected String getTestStage() {
        return getGeneralParams().getTestStage();
    }

    protected String getLabId() {
        return getGeneralParams().getLabId();
    }

    protected String getFilesStorage() {
        return getGeneralParams().getFilesStorage();
    }

    protected String getExecutionId() {
        // The execution is looked up by the configured test stage, which stays null when the build
        // script sets none.
        return execData.getExecution(getTestStage());
    }

    protected String getBldScanrLocation() {
        return execData.getBldScanrLocation();
    }

    protected Map<String, ?> getBuildScannerParams() {
        return getGoalParams().getBldScanrParams().getBuildScannerParams();
    }

    protected boolean isEnableNoneZeroErrorCode() {
        return getGoalParams().getBldScanrParams().isEnableNoneZeroErrorCode();
    }

    protected String getTstLisnrLocation() {
        return execData.getTstLisnrLocation();
    }

    protected String getTestListenerConfigFile() {
        return getGoalParams().getTstListnrParams().getTestListenerConfigFile();
    }

    protected boolean isTestListenerEnabled() {
        return getGoalParams().getTstListnrParams().isTestListenerEnabled();
    }

    protected Map<String, ?> getTestListenerJvmParams() {
        return getGoalParams().getTstListnrParams().getTestListenerJvmParams();
    }

    protected String getClassLoadersExcluded() {
        return getGoalParams().getTstListnrParams().getClassLoadersExcluded();
    }

    private boolean isBuildScanner() {
        return this instanceof BldScanrArgsBuilder;
    }

    private static String firstNotEmpty(String first, String second) {
        // An empty first value counts as absent: ("", "b") gives "b", and (null, null) gives null.
        return StringUtils.isNotEmpty(first) ? first : second;
    }
}
