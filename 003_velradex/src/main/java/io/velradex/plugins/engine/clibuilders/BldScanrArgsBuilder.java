/*
 * Builds the command line for the build-scanner agent: JVM options, then system properties for
 * logging and feature flags, then the scanner's own arguments (the "scan" command, token,
 * build-session data, paths, filters and any extra parameters). The Maven path also adds the Java
 * executable, an optional debugger agent and the scanner jar. The Gradle-specific overrides write
 * their values into cliData instead of the command line, and executeAsCliData hands that object
 * back after the inherited execute() has run.
 */
package io.velradex.plugins.engine.clibuilders;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.plugins.engine.api.BldScanrCliData;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;

import java.util.Map;

public class BldScanrArgsBuilder extends AgentCliBuilder {

    /**
     * Created once per builder; the Gradle overrides below fill its system-property map and JVM
     * argument list.
     */
    private BldScanrCliData cliData = new BldScanrCliData();

    public BldScanrArgsBuilder(PluginGoal goal, PluginExecData execData){
        super(goal, execData);
    }

    /**
     * Runs the inherited execute() and returns the same cliData instance it filled.
     */
    public BldScanrCliData executeAsCliData() {
        execute();
        return this.cliData;
    }

    @Override
    protected void putAgrsBeforeSysProperties() {
        // Only the Maven path adds the Java executable and the optional debugger; other plugin
        // types start with no arguments here.
        if(isMavenPlugin()) {
            putJavaArg();
            enableBuildScannerWithDebugger();
        }
    }

    private void enableBuildScannerWithDebugger() {
        // Defaults to the empty string, so no debugger flag is added unless the property is set.
        // For example "localhost:5005" yields -agentlib:jdwp=...address=localhost:5005,suspend=y.
        // With server=n the scanner JVM connects out to a debugger already listening there, and
        // suspend=y holds it until that connection is made.
        String debuggerHostPort = SystemPropertiesHelper.getStrProperty("sl.debug.buildscanner.hostname", "");
        if(!debuggerHostPort.isEmpty()) {
            getDestArgs().add("-agentlib:jdwp=transport=dt_socket,server=n,address="+ debuggerHostPort +",suspend=y");
        }
    }

    @Override
    protected void putSysProperties() {
        putLogProperties();
        putVelradexJvmParam(false);
        readAndPutBoolSysProperty("sl.featuresData.enableLineCoverage");
        readAndPutBoolSysProperty("sl.featuresData.enableResolvingWithoutHash");
        readAndPutBoolSysProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers");
        readAndPutBoolSysProperty("sl.featuresData.reportOnConstructors");
        readAndPutBoolSysProperty("sl.featuresData.reportOnGettersAndSetters");
        // These two values are written as fixed literals rather than read from the caller's
        // configuration.
        putSysProperty("sl.enableUpgrade", false);
        putSysProperty("sl.executedByPlugin", true);
    }

    @Override
    protected void putArgsAfterSysProperties() {
        if(isMavenPlugin()) {
            // The jar location is put before putJarArgs, so the scanner's own arguments come after
            // the jar on the command line.
            putArgument("jar", getBldScanrLocation());
        }
        putJarArgs();
    }

    @Override
    protected String getLogFileName() {
        return "build-scanner";
    }

    @Override
    protected String getLogFolderName() {
        return "scanner";
    }

    @Override
    protected Map<String, String> getGradlePluginSysProps() {
        return cliData.getGradlePluginSysProps();
    }

    @Override
    protected void putGradleArgument(String argName) {
        // withDash adds the prefix to the name. The two-argument overload then stores the value as
        // a separate list entry, so a name with a value becomes two consecutive entries.
        cliData.getGradlePluginJvmArg().add(withDash(argName));
    }

    @Override
    protected void putGradleArgument(String argName, String value) {
        cliData.getGradlePluginJvmArg().add(withDash(argName));
        cliData.getGradlePluginJvmArg().add(value);
    }

    @Override
    protected boolean isLogDisabled() {
        // Logging is off if general logging is disabled or if the scanner-specific ignore-log flag
        // is set.
        return !getGoalParams().getGeneralParams().isLogEnabled() ||
                getGoalParams().getBldScanrParams().isBuildScannerIgnoreLogEnabled();
    }

    private void putJarArgs() {
        // The bare "scan" command goes first, ahead of every named argument.
        putArgument("scan");
        putArgument("token", getToken());
        putBuildSessionArgs();
        putArgument("proxy", getProxy());
        putArgument("workspacepath", getWorkspacepath());
        putArgument("moduleName", getModuleName());
        putArgument("sourceDirectory", getSourceDirectory());
        putArgument("filesincluded", getFilesincluded());
        putArgument("filesexcluded", getFilesexcluded());
        putArgument("pathToMetaJson", getPathToMetaJson());
        // Extra parameters from the goal are appended after the fixed ones. Each value goes
        // through String.valueOf, so a null value becomes the text "null". A null or empty map
        // adds nothing.
        Map<String, ?> explisitParams = getBuildScannerParams();
        if (null != explisitParams && !explisitParams.isEmpty()) {
            for (Map.Entry<String, ?> entry : explisitParams.entrySet()) {
                putArgument(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }

        // Valueless flags are appended last, only when their options are on.
        if (isRecursive()) {
            putArgument("recursive");
        }
        if (isEnableNoneZeroErrorCode()) {
            putArgument("enableNoneZeroErrorCode");
        }
    }
    private void putBuildSessionArgs() {
        putArgument("buildsessionid", getBuildSessionId());
        putArgument("appname", getAppName());
        putArgument("branch", getBranch());
        putArgument("build", getBuild());
        putArgument("packagesincluded", getPackagesincluded());
        putArgument("packagesexcluded", getPackagesexcluded());
    }
}
