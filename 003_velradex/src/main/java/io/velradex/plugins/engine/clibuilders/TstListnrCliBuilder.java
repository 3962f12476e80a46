/*
 * Builds the configuration for the test-listener Java agent. It sets many sl.* system properties
 * (token, build session, logging, environment, stage, user JVM params, a TestNG-version flag and
 * feature properties) and then adds a javaagent argument pointing at the listener jar. Quoting
 * depends on the plugin type: Maven values are wrapped in single quotes, while Gradle and sbt
 * values are not. After execute(), a Maven build gets the whole rendered command line stored in
 * cliData. For Gradle and sbt, the javaagent argument is also copied into cliData.
 */
package io.velradex.plugins.engine.clibuilders;

import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.dependencies.org.apache.maven.artifact.versioning.ComparableVersion;
import io.velradex.plugins.engine.api.DependencyInfo;
import io.velradex.plugins.engine.api.PluginExecData;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.PluginType;
import io.velradex.plugins.engine.api.TstListnrCliData;

import java.util.Map;
import java.util.Properties;

public class TstListnrCliBuilder extends AgentCliBuilder {
    /**
     * Threshold compared with ComparableVersion in putGradleTestNgArg; Gradle projects using an
     * older TestNG get an extra flag.
     */
    private static final String TESTNG_VERSION_6_9_13 = "6.9.13";
    private TstListnrCliData cliData = new TstListnrCliData();

    public TstListnrCliBuilder(PluginGoal goal, PluginExecData execData){
        super(goal, execData);
    }

    public TstListnrCliData executeAsCliData() {
        execute();
        // For Maven the built arguments are rendered once into a single string via asString and
        // kept in cliData.
        if(isMavenPlugin()){
            cliData.setMavenPluginTstLisnrCli(asString());
        }
        return this.cliData;
    }

    @Override
    protected String getLogFileName() {
        return "test-listener";
    }

    @Override
    protected String getLogFolderName() {
        return "listener";
    }

    @Override
    protected Map<String, String> getGradlePluginSysProps() {
        return cliData.getGradlePluginSysProps();
    }

    /**
     * The test listener needs nothing ahead of its system properties.
     */
    @Override
    protected void putAgrsBeforeSysProperties() {}

    @Override
    protected void putSysProperties() {
        // The token goes first, then the build-session values, then logging and the remaining
        // settings; feature properties are added last.
        putSysPropertyInQuotes("sl.token", getToken());
        putBuildSessionProps();
        putLogProperties();
        putSysPropertyInQuotes("sl.pathToMetaJson", getPathToMetaJson());
        putSysPropertyInQuotes("sl.config.file", getTestListenerConfigFile());
        putSysProperty("sl.enabled", isTestListenerEnabled());
        putSysPropertyInQuotes("sl.proxy", getProxy());
        putSysPropertyInQuotes("sl.moduleName", getModuleName());
        putSysPropertyInQuotes("sl.environmentName", getEnvironment());
        // getTestStage is used for both sl.testStage here and sl.testExecutionIdStage below.
        putSysPropertyInQuotes("sl.testStage", getTestStage());
        putSysPropertyInQuotes("sl.labId", getLabId());
        putSysPropertyInQuotes("sl.classLoadersExcluded", getClassLoadersExcluded());
        putSysPropertyInQuotes("sl.fileStorage", getFilesStorage());
        putSysPropertyInQuotes("sl.testExecutionId", getExecutionId());
        putSysPropertyInQuotes("sl.testExecutionIdStage", getTestStage());
        putSysProperty("sl.executedByPlugin", true);
        putSysProperty("sl.enableUpgrade", false);
        putSysProperty("sl.anonymousExecution", false);
        // User JVM params are converted only when present, and the Maven flag is passed so they
        // follow the same quoting as the other properties.
        if(null != getVelradexJvmParams()){
            putVelradexJvmParam(isMavenPlugin());
        }
        if(null != getTestListenerJvmParams()){
            putJvmParamsAsSysProps(getTestListenerJvmParams(), isMavenPlugin());
        }
        // The TestNG flag is only ever added for Gradle; putGradleTestNgArg checks the plugin type
        // itself.
        putGradleTestNgArg();
        putFeaturesProps();
    }

    @Override
    protected void putArgsAfterSysProperties() {
        putJvmAgentArg();
    }

    /**
     * Test listener maven usage:
     *   putting the "-D" prefix before each system property, but surround the value with single quotes.
     *
     * Test listener gradle and sbt usage:
     *   putting the "-D" prefix before each system property, with _NO_ single quotes.
     */
    @Override
    protected boolean putSysPropertyInQuotes(String propertyName, String propertyValue) {
        // Any plugin type other than maven, gradle or sbt adds nothing and returns false.
        switch(this.getGoal().getPluginType()){
            case maven:
                return super.putSysPropertyInQuotes(propertyName, propertyValue);
            case gradle:
                return putSysProperty(propertyName, propertyValue);
            case sbt:
                return putSysProperty(propertyName, propertyValue);
            default:
                return false;
        }
    }

    /**
     * Both overloads ignore Gradle arguments, so any the base class routes here are dropped.
     */
    @Override
    protected void putGradleArgument(String argName) {
        /* Currently no argument used by test listener gradle. */
    }

    @Override
    protected void putGradleArgument(String argName, String value) {
        /* Currently no argument used by test listener gradle. */
    }

    @Override
    protected boolean isLogDisabled() {
        return !getGoalParams().getGeneralParams().isLogEnabled() ||
                getGoalParams().getTstListnrParams().isTestListenerIgnoreLogEnabled();
    }

    private void putBuildSessionProps() {
        putSysPropertyInQuotes("sl.buildSessionId", getBuildSessionId());
        putSysPropertyInQuotes("sl.appName", getAppName());
        putSysPropertyInQuotes("sl.buildName", getBuild());
        putSysPropertyInQuotes("sl.branchName", getBranch());
        putSysPropertyInQuotes("sl.includes", getPackagesincluded());
        putSysPropertyInQuotes("sl.excludes", getPackagesexcluded());
    }

    private void putFeaturesProps() {
        Properties featuresProps = SLPropertiesFilter.getFeaturesProps();
        // stringPropertyNames also covers keys from the Properties defaults chain, and each value
        // passes through the type-dependent quoting of putSysPropertyInQuotes.
        for(String key : featuresProps.stringPropertyNames()){
            String value = featuresProps.getProperty(key);
            if(value != null){
                putSysPropertyInQuotes(key, value);
            }
        }
    }

    private void putJvmAgentArg() {
        String javAgentArg = null;
        switch(getGoal().getPluginType()){
            case maven:
                // Maven wraps only the jar path, giving javaagent:'<path>'; Gradle and sbt use the
                // bare path.
                javAgentArg = "javaagent:" + StringUtils.inSingleQuotes(getTstLisnrLocation());
                break;
            case gradle:
                javAgentArg = "javaagent:" + getTstLisnrLocation();
                // The dashed form "-javaagent:<path>" is stored in cliData for Gradle, and sbt
                // reuses that same Gradle field. The undashed form is still passed to putArgument
                // below.
                cliData.setGradlePluginJavaAgentArg("-" + javAgentArg);
                break;
            case sbt:
                javAgentArg = "javaagent:" + getTstLisnrLocation();
                cliData.setGradlePluginJavaAgentArg("-" + javAgentArg);
                break;
            default:
                break;
        }
        this.putArgument(javAgentArg);
    }

    private void putGradleTestNgArg() {
        if(PluginType.gradle == this.getGoal().getPluginType()) {
            // The descriptor is looked up by module name; if it reports no TestNG dependency, no
            // flag is added.
            DependencyInfo testNgDepInfo = getExecData().getProjectDescriptor(getModuleName()).getTestNgDependencyInfo();
            if(testNgDepInfo != null){
                ComparableVersion current = new ComparableVersion(testNgDepInfo.getVersion());
                // ComparableVersion compares parts numerically. "6.9.10" is below "6.9.13" and
                // sets the flag, while "6.10" is above it and does not.
                if ( current.compareTo(new ComparableVersion(TESTNG_VERSION_6_9_13)) < 0) {
                    this.putSysProperty("sl.gradleTestngBefore.6.9.13", true);
                }
            }
        }
    }
}
