/*
 * Collects the fixed strings of the build-scanner command line in three nested holders. MODES
 * takes each mode keyword from ModesOptions.ExecMode, so the names cannot drift from the enum.
 * ARGS holds the long and short option names that the mode parsers pass to
 * CommandLine.getParsedOptionValue, getOptionValue and hasOption. DESC holds the help text for
 * options and modes. All members are public static final Strings, so nothing is created or changed
 * at run time. A lookup finds a value only when the option was registered under exactly the same
 * string.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

/**
 * Only a holder: every member is a constant or a static nested class, so a value is reached as
 * CliConstants.ARGS.TOKEN with no instance of the outer class.
 */
public class CliConstants {

    /**
     * Holds the single dash as a string, so it can be joined with an option name: ARGS_PREFIX +
     * ARGS.TOKEN gives "-token".
     */
    public static final String ARGS_PREFIX = "-";

    /**
     * Each field is read once, when this class is initialized, from the enum constant's
     * getValue(), so a keyword changed in the enum is picked up here with no edit.
     */
    public static class MODES {
        public static final String CONFIG           = ModesOptions.ExecMode.CONFIG.getValue();
        public static final String PRCONFIG         = ModesOptions.ExecMode.PRCONFIG.getValue();
        public static final String SCAN             = ModesOptions.ExecMode.SCAN.getValue();
        public static final String MODULES          = ModesOptions.ExecMode.MODULES.getValue();
        public static final String POM              = ModesOptions.ExecMode.POM.getValue();
        public static final String RESTORE          = ModesOptions.ExecMode.RESTORE.getValue();
        public static final String BUILDEND         = ModesOptions.ExecMode.BUILDEND.getValue();
        public static final String COMPONENT_UPDATE = ModesOptions.ExecMode.COMPONENT_UPDATE.getValue();
        public static final String COMPONENT_DELETE = ModesOptions.ExecMode.COMPONENT_DELETE.getValue();
    }

    /**
     * Option keys. A key and its _SHORT partner pair a long name with a short one, e.g.
     * COMPONENT_FILE "componentfile" and COMPONENT_FILE_SHORT "cf". Commons CLI compares names
     * exactly, so "appname" (APP) and "appName" (POM_APP) are different keys, and reading one when
     * the other was given returns null rather than failing.
     */
    public static class ARGS {

        public static final String APP = "appname";

        /**
         * Read by ConfigModeArgsParser together with BUILD_SESSION_ID_FILE; both can arrive at
         * once, and choosing between them is left to ConfigModeArguments.
         */
        public static final String BUILD_SESSION_ID = "buildsessionid";

        public static final String BUILD_SESSION_ID_FILE = "buildsessionidfile";

        /**
         * Paired with BUILD_FAILED as the two result flags that DESC describes as build success
         * and build failure.
         */
        public static final String BUILD_OK = "ok";

        public static final String BUILD_FAILED = "failed";

        public static final String COMPONENT_FILE = "componentfile";

        public static final String COMPONENT_FILE_SHORT = "cf";

        /**
         * ComponentModeArgsParser splits this value on commas, so "a,b" becomes the two ids "a"
         * and "b".
         */
        public static final String COMPONENT_IDS = "componentids";

        public static final String COMPONENT_IDS_SHORT = "cs";

        /**
         * Config mode reads branch and build from "branchname" and "buildname", not from the scan
         * keys "branch" and "build".
         */
        public static final String CONFIG_BRANCH = "branchname";

        public static final String CONFIG_BUILD = "buildname";

        /**
         * Read as a plain path string by GradleIntegrationArgsParser; nothing here checks that the
         * file exists.
         */
        public static final String CONFIG_FILE = "configfile";

        /**
         * The .NET file filters use camelCase "excludedFilePatterns" and "includedFilePatterns".
         * They are separate from the scan file filters "filesexcluded" and "filesincluded".
         */
        public static final String CONFIG_FILES_EXCLUDED = "excludedFilePatterns";

        public static final String CONFIG_FILES_EXCLUDED_SHORT = "efp";

        public static final String CONFIG_FILES_INCLUDED = "includedFilePatterns";

        public static final String CONFIG_FILES_INCLUDED_SHORT = "ifp";

        public static final String CUSTOMER = "customerid";

        public static final String CUSTOM_FILTER_FILE = "customFilterFile";

        public static final String DEPENDENCIES_FILE = "dependenciesFile";

        public static final String DEPENDENCIES_FILE_SHORT = "df";

        /**
         * A presence-only flag: every parser shown reads it with hasOption, so any value is
         * ignored and the result is true only when the option appears.
         */
        public static final String NON_ZERO_CODE = "enableNoneZeroErrorCode";
        public static final String HELP_SHORT = "h";

        public static final String IS_LAST_MODULE = "isLastModule";

        /**
         * Same string as SCAN_LATEST_COMMIT and POM_LATEST_COMMIT, so all three look up one
         * option.
         */
        public static final String LATEST_COMMIT = "latestCommit";

        public static final String MAVEN_LOCAL_REPO_PATH = "mavenLocalRepoPath";

        public static final String MODIFY_PARENT_POM = "modifyParentPom";

        public static final String MODULE_NAME = "moduleName";

        public static final String NAMESPACES_EXCLUDED = "excludedNamespaces";

        public static final String NAMESPACES_EXCLUDED_SHORT = "en";

        public static final String NAMESPACES_INCLUDED = "includedNamespaces";

        public static final String NAMESPACES_INCLUDED_SHORT = "in";

        public static final String NO_PROPS_FILE = "noPropertiesFile";

        /**
         * ConfigModeArgsParser passes PACKAGES_INCLUDED and PACKAGES_EXCLUDED on as raw
         * comma-separated strings. No splitting or wildcard handling happens at parse time.
         */
        public static final String PACKAGES_EXCLUDED = "packagesexcluded";

        public static final String PACKAGES_EXCLUDED_SHORT = "pe";

        public static final String PACKAGES_INCLUDED = "packagesincluded";

        public static final String PACKAGES_INCLUDED_SHORT = "pi";

        public static final String PATH_TO_META_JSON = "pathToMetaJson";

        public static final String PLUGIN_VERSION = "pluginversion";

        /**
         * Read only by GradleIntegrationArgsParser, as raw comma-separated strings. Per DESC,
         * exclusion overrides inclusion, and an empty inclusion list means all projects.
         */
        public static final String PROJECTS_EXCLUDED = "excludedProjects";
        public static final String PROJECTS_INCLUDED = "includedProjects";

        public static final String PROPS_FILE = "propertiesFileName";

        public static final String PROXY = "proxy";

        /**
         * Same string as SCAN_PULL_REQUEST_NUMBER and POM_PULL_REQUEST_NUMBER.
         */
        public static final String PULL_REQUEST_NUMBER = "pullRequestNumber";

        public static final String RECURSIVE = "recursive";

        public static final String RECURSIVE_SHORT = "r";

        /**
         * Same string as POM_REPO_URL. It differs from SCAN_REPOSITORY_URL, which is
         * "repositoryUrl".
         */
        public static final String REPO_URL = "repoUrl";

        /**
         * Scan-mode names are short ("branch", "build"), while pom mode uses
         * "branchName"/"buildName" and config mode uses "branchname"/"buildname".
         */
        public static final String SCAN_BRANCH = "branch";

        public static final String SCAN_BUILD = "build";

        public static final String SCAN_REPOSITORY_URL = "repositoryUrl";

        public static final String SCAN_PULL_REQUEST_NUMBER = "pullRequestNumber";

        public static final String SCAN_LATEST_COMMIT = "latestCommit";

        public static final String SCAN_TARGET_BRANCH = "targetBranch";

        public static final String SCAN_FILES_EXCLUDED = "filesexcluded";

        public static final String SCAN_FILES_EXCLUDED_SHORT = "fe";

        public static final String SCAN_FILES_INCLUDED = "filesincluded";

        public static final String SCAN_FILES_INCLUDED_SHORT = "fi";

        public static final String SCM = "scm";

        public static final String SCM_BASE_URL = "scmBaseUrl";

        public static final String SCM_PROVIDER = "scmProvider";

        public static final String SCM_VERSION = "scmVersion";

        public static final String SEND_CONTRIBUTORS = "sendContributors";

        public static final String SERVER = "server";

        public static final String SOURCE_PATH = "sourcePath";

        /**
         * Same string as SCAN_TARGET_BRANCH and POM_TARGET_BRANCH.
         */
        public static final String TARGET_BRANCH = "targetBranch";

        /**
         * The token and the token file are both read by ConfigModeArgsParser and
         * EncodeTokenArgsParser. Per DESC.TOKEN, the token is mandatory but may come from the file
         * instead.
         */
        public static final String TOKEN = "token";

        public static final String TOKEN_FILE = "tokenfile";

        /**
         * In the parsers shown, read only by EncodeTokenArgsParser.
         */
        public static final String OUTPUT_FILE = "outputfile";

        public static final String INTEGRATION_TOKEN = "integrationToken";

        /**
         * Read by both Gradle parsers as the workspace that holds the root build script.
         */
        public static final String WSPACE = "workspacepath";

        // ===================================================================================
        // Pom mode related parameters
        // ===================================================================================

        public static final String POM_APP = "appName";

        /**
         * Pom keys are camelCase. "buildName" differs from CONFIG_BUILD "buildname" only in case,
         * so the two are not interchangeable.
         */
        public static final String POM_BUILD = "buildName";

        public static final String POM_BRANCH = "branchName";

        public static final String POM_REPO_URL = "repoUrl";

        public static final String POM_PULL_REQUEST_NUMBER = "pullRequestNumber";

        public static final String POM_LATEST_COMMIT = "latestCommit";

        public static final String POM_TARGET_BRANCH = "targetBranch";

        /**
         * "packagesIncluded" differs from PACKAGES_INCLUDED "packagesincluded" only in case.
         */
        public static final String POM_PACKAGES_INCLUDED = "packagesIncluded";

        // ===================================================================================

        public static final String REPO_CONFIG = "repoConfig";

        /**
         * A presence flag read with hasOption by GradleIntegrationArgsParser. Per DESC, it skips
         * generating a repositories section.
         */
        public static final String USE_ONLY_PROJECT_REPO_SECTION = "useOnlyProjectRepoSection";

    }

    /**
     * Help text. Entries are named after ARGS keys or modes but do not pair one to one. For
     * example, GRADLE_WSPACE, POM_WSPACE and SBT_WSPACE each describe a workspace path for a
     * different build tool.
     */
    public static class DESC {
        public static final String APP                         = "Application name, case-sensitive";
        public static final String BRANCH                      = "Branch name, case-sensitive.";
        public static final String BUILD                       = "Build id, case-sensitive. Should be unique between builds.";
        public static final String BUILD_SESSION_ID            = "Provide build session id manually, case-sensitive.";
        public static final String BUILD_SESSION_ID_FILE       = "Path to a file to save the build session id in (default: <user.dir>/buildSessionId.txt).";
        public static final String BUILDEND                    = "Flag to indicate build-end mode";
        public static final String BUILD_OK                    = "Indicates build success";
        public static final String BUILD_FAILED                = "Indicates build failure";
        public static final String COMPONENT_DELETE            = "Flag to indicate integration build components delete mode";
        /**
         * The JSON shape is an array of objects, each with appName, branch and build fields.
         */
        public static final String COMPONENT_FILE              = "A path to a json file with components data in the following format: [{\"appName\":\"\",\"branch\":\"\",\"build\":\"\"},{...}]";
        public static final String COMPONENT_IDS               = "Comma-separated list of component build session ids(a single value may be provided)";
        public static final String COMPONENT_UPDATE            = "Flag to indicate integration build components update mode";
        public static final String CONFIG                      = "Flag to indicate configuration mode";
        public static final String CONFIG_FILES_EXCLUDED       = "For .NET agents only - Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: '?app.dll, *.dll'";
        public static final String CONFIG_FILES_INCLUDED       = "For .NET agents only - Comma-separated list of files to scan. Supports wildcards (* = any string, ? = any character). For example:'?app.dll, *.dll'";
        public static final String CUSTOM_FILTER_FILE          = "A path to custom exclusions filter file in json format";
        public static final String GRADLE_INTEGRATE            = "Flag to indicate Gradle build script integration mode";
        public static final String GRADLE_PLUGIN_VERSION       = "Version of the velradex-gradle-plugin to be used";
        public static final String GRADLE_RESTORE              = "Flag to indicate Gradle build script restoration mode";
        public static final String GRADLE_WSPACE               = "Path to the workspace where the root projects build.gradle file exists";
        public static final String HELP                        = "Show this help page";
        public static final String JSON_CONFIG_FILE            = "The path to json file that contains parameters for VelraDex";
        public static final String LATEST_COMMIT               = "The latest commit SHA";
        public static final String MAVEN_LOCAL_REPO_PATH       = "Path to the maven local repository, usually ${user.home}/.m2/repository";
        public static final String MODIFY_PARENT_POM           = "Flag to enable parent pom modification in -pom mode";
        public static final String MODULES                     = "Flag to indicate show modules mode";
        public static final String NAMESPACES_EXCLUDED         = "For .NET agents only - Comma-separated list of namespaces to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: 'com.example.* ,io.*.demo, com.?ello.world'";
        public static final String NAMESPACES_INCLUDED         = "For .NET agents only - Comma-separated list of namespaces to scan. Supports wildcards (* = any string, ? = any character). For example:'com.example.* ,io.*.demo, com.?ello.world'";
        /**
         * States the exit-code contract tied to ARGS.NON_ZERO_CODE: 1 on scan failure when the
         * flag is on, 0 when it is off.
         */
        public static final String NON_ZERO_CODE               = "Indicates that the Build Scanner should return with error code in case of scan failure. On: return 1, Off: return 0";
        public static final String PACKAGES_EXCLUDED           = "Comma-separated list of packages to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: 'com.example.* ,io.*.demo, com.?ello.world'";
        public static final String PACKAGES_INCLUDED           = "Comma-separated list of packages to scan. Supports wildcards (* = any string, ? = any character). For example:'com.example.* ,io.*.demo, com.?ello.world'";
        public static final String PROJECTS_EXCLUDED           = "Comma-separated list of Gradle (sub)projects to exclude from VelraDex integration. Overrides 'includedProjects'";
        public static final String PROJECTS_INCLUDED           = "Comma-separated list of Gradle (sub)projects to include in VelraDex integration. When empty, all projects are included";
        public static final String POM                         = "Flag to indicate pom integration mode";
        public static final String POM_WSPACE                  = "Path to the workspace where the pom files exists";
        public static final String POM_RECURSIVE               = "Path to the workspace where the pom files exists";
        public static final String POM_CONFIG_FILE             = "The path to json file that contains parameters for pom file";
        public static final String POM_PLUGIN_VERSION          = "Version of the velradex-maven-plugin to be used";
        public static final String PRCONFIG                    = "Flag to indicate pull-request configuration mode";
        /**
         * The proxy must be a full URL with scheme, host and port.
         */
        public static final String PROXY                       = "Proxy server (optional, must be a valid URL. in the form of 'http://127.0.0.1:3333')";
        public static final String PULL_REQUEST_NUMBER         = "The pull request number";
        public static final String REPO_URL                    = "The repository url, where pull request was created";
        public static final String REPO_CONFIG                 = "The Gradle configuration of repositories used for Gradle integration. The passed code is not validated";
        public static final String RESTORE                     = "Flag to indicate pom restore mode";
        public static final String SBT_INTEGRATE               = "Flag to indicate Sbt build script integration mode";
        public static final String SBT_RESTORE                 = "Flag to indicate Sbt build script restoration mode";
        public static final String SBT_WSPACE                  = "Path to the workspace where the root projects build.sbt file exists";
        public static final String SBT_PLUGIN_VERSION          = "Version of the velradex-sbt-plugin to be used";
        public static final String SCAN                        = "Flag to indicate scan mode";
        public static final String SCAN_FILES_EXCLUDED         = "Comma-separated list of files to exclude from scan. Supports wildcards (* = any string, ? = any character). For example: '*-with-dependencies.jar , bad-bad?.war, *-source.jar'";
        public static final String SCAN_FILES_INCLUDED         = "Comma-separated list of files to scan. Supports wildcards (* = any string, ? = any character). For example: 'original-*.jar ,demo?.jar";
        public static final String TARGET_BRANCH               = "A branch the pull request is compared with";
        public static final String TOKEN                       = "Token (mandatory. Can also be provided by 'tokenfile' argument). Case-sensitive.";
        public static final String TOKEN_FILE                  = "A path to a file where the program can find the token. Case-sensitive.";
        public static final String OUTPUT_FILE                  = "Path to file where encoded token will but saved.";
        public static final String GRADLE_USE_ONLY_PROJECT_REPO_SECTION = "Flag to skip generating repositories section and use only pre-defined repos for build.gradle file";
        public static final String ENCODE_TOKEN = "Flag indicates token encoding mode";
    }
}
