/*
 * Holds the plugin configuration as three mutable Lombok @Data groups: general settings,
 * build-scanner settings and test-listener settings. Each group is created with the object, so on
 * a fresh instance the three group getters return non-null objects. Fields not initialized here
 * keep Java defaults: null for strings and maps, false for booleans, 0 for the int.
 */
package io.velradex.plugins.engine.api;

import java.util.Map;

import lombok.Data;

/**
 * The plugin's configuration as given by the build script, grouped by the agent it concerns.
 */
@Data
public class PluginParameters {
    private GeneralParams generalParams = new GeneralParams();
    private BldScanrParams bldScanrParams = new BldScanrParams();
    private TstListnrParams tstListnrParams = new TstListnrParams();

    @Data
    public static class GeneralParams {
        private String token;
        private String tokenFile;
        private String customerId;
        private String server;
        private String proxy;
        private String workspacepath;
        private boolean createBuildSessionId;
        private String buildSessionId;
        private String buildSessionIdFile;
        private String appName;
        private String environment;
        private String branch;
        private String build;
        private String packagesIncluded;
        private String packagesExcluded;
        private boolean createPRBuildSessionId;
        private String repositoryUrl;
        /**
         * A primitive int, so an unset pull request number reads as 0 rather than null.
         */
        private int pullRequestNumber;
        private String latestCommit;
        private String targetBranch;
        private String filesincluded;
        private String filesexcluded;
        /**
         * recursive, logEnabled, includeTokenResource and createExecutionId start true; every
         * other boolean in this group starts false.
         */
        private boolean recursive = true;
        private boolean logEnabled = true;
        private boolean logPluginMinimal;
        private String logLevel;
        private boolean logToFile;
        private String logFolder;
        private boolean logToConsole;
        /**
         * The default "java" is the word putJavaArg adds to an agent command line; setting this
         * changes which executable that line names.
         */
        private String javaPath = "java";
        private String filesStorage;
        private Map<String, Object> metadata;
        /**
         * AgentCliBuilder.putJvmParamsAsSysProps turns each entry with a non-null value into a
         * system property, using String.valueOf of the value, so any value type is accepted.
         */
        private Map<String, ?> velradexJvmParams;
        private String overrideMetaJsonPath;
        private boolean includeResources;
        private boolean includeTokenResource = true;
        private boolean includeConfigLambdaResource;
        private String buildScannerJar;
        private String testListenerJar;
        private String testStage;
        private String labId;
        private boolean createExecutionId = true;
        private boolean runScanOnly;
        private boolean runTestOnly;
        private boolean runFunctionalTests;
        private boolean buildScanCached;
        private String collectorUrl;
        private String testProjectId;
        private String targetTestProjectId;
    }

    @Data
    public static class BldScanrParams {
        private boolean enableNoneZeroErrorCode;
        /**
         * When non-empty, these win over packagesIncluded and packagesExcluded of GeneralParams,
         * but only for the build-scanner builder (see AgentCliBuilder.getPackagesincluded).
         */
        private String buildScannerPackagesincluded;
        private String buildScannerPackagesexcluded;
        private Map<String, ?> buildScannerParams;
        private boolean buildScannerIgnoreLogEnabled;
    }

    @Data
    public static class TstListnrParams {
        /**
         * Starts true, unlike the other booleans of this group, so the test listener is enabled
         * unless the build script turns it off.
         */
        private boolean testListenerEnabled = true;
        private String testListenerConfigFile;
        private Map<String, ?> testListenerJvmParams;
        private String classLoadersExcluded;
        private boolean testListenerIgnoreLogEnabled;
    }
}
