/*
 * Runs the scan mode of the build agent: it resolves the token and build session id from files,
 * loads and checks configuration, gathers class signatures from matching workspace files, posts
 * them as a build mapping and then writes the effective arguments to a properties file. The
 * ScanModeArguments object is shared state that the steps mutate in a fixed order. File resolution
 * fills the token and session id, a session lookup may fill app, build, branch and package
 * filters, and the default properties file name is set just before writing. A configuration or
 * file discovery failure stops the run before any request is sent.
 */
package io.velradex.javaBuildAgent.execute;

import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.javaBuildAgent.entity.EnvironmentData;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.javaBuildAgent.entity.SubmitRequestFailedData;
import io.velradex.javaBuildAgent.interfaces.ISubmitBuildMappingClientEvents;
import io.velradex.javaBuildAgent.services.ConfigurationManager;
import io.velradex.javaBuildAgent.services.FilesScanner;
import io.velradex.javaBuildAgent.services.IMappingRequestBuilder;
import io.velradex.javaBuildAgent.services.ISubmitBuildMappingRequest;
import io.velradex.javaBuildAgent.services.RequestBuilderFactory;
import io.velradex.javaBuildAgent.services.SubmitBuildMappingClient;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ExceptionsHelper;
import io.velradex.onpremise.agents.commons.IncludeExcludeFilter;
import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.AdditionalArgumentsData;
import io.velradex.onpremise.agents.commons.entities.BuildSessionData;
import io.velradex.onpremise.agents.commons.entities.TokenData;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.io.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each instance handles one scan run; the arguments it is given are changed in place as the run
 * proceeds.
 */
public class ScanMode extends AbstractMode {

    private ILogger logger;
    /**
     * Read and written by most methods, so the order of calls in executeScanner decides which
     * values later steps see.
     */
    private ScanModeArguments arguments;
    private ILogFactory logFactory;
    private ErrorsManager errorsManager;

    /**
     * The logger is created under the name "ScanMode"; the factory is also kept so that the
     * scanner, configuration manager and mapping client get loggers from the same source.
     */
    public ScanMode(ScanModeArguments arguments, ILogFactory logFactory, UserMessageHelper userMessageHelper, ErrorsManager errorsManager, ArgumentFileResolver argumentFileResolver) {
        super(userMessageHelper, argumentFileResolver);
        this.arguments = arguments;
        logger = logFactory.getLogger("ScanMode");
        this.userMessageHelper = userMessageHelper;
        this.logFactory = logFactory;
        this.errorsManager = errorsManager;
    }

    // find all files, including those in archives -> create signatures for those files -> send to S.L.
    @Override
    public boolean execute() {
        // The detailed outcome comes from executeScanner; this method only decides whether the
        // caller sees it.
        boolean isSuccess = executeScanner();

        // With the non-zero error code option off, every run reports success, even when
        // configuration or file discovery failed.
        if(arguments.isEnableNoneZeroErrorCode()) return isSuccess;

        return true;
    }

    private boolean executeScanner() {
        // Must run first, because loadConfiguration and isValidConfiguration read the token and
        // build session id that may come from files.
        tryResolveArgumentsFromFiles();

        ConfigurationInfo configurationInfo = loadConfiguration();

        // isValidConfiguration can fetch build session data and overwrite arguments, so it has to
        // run before scanning, which reads the package filters.
        if (configurationInfo == null || !isValidConfiguration(configurationInfo)) {
            userMessageHelper.println("Invalid configuration. Please fix the above error(s).");
            return false;
        }

        Map<String, ClassSignature> classNameToSignatures = getClassNameToSignaturesMap(configurationInfo);
        // A null map means no files matched; an empty map still goes on to be posted.
        if (classNameToSignatures == null) return false;

        // The outcome of posting is not fed back, so a run that reaches this line returns true
        // whether or not the server accepted the mapping.
        postMapping(configurationInfo, classNameToSignatures);

        // Written after posting, so the file holds the values filled in from the build session as
        // well as those given by the user.
        tryWritePropertiesFile();

        return true;
    }

    private Map<String, ClassSignature> getClassNameToSignaturesMap(ConfigurationInfo configurationInfo) {

        // An empty module sends an empty mapping without searching the workspace, and the same
        // flag is passed on when the request is built.
        if(arguments.isReportEmptyModule())
            return new HashMap<>();

        Map<String, ClassSignature> classNameToSignatures;
        // An integrative build also skips the file search and posts an empty map.
        if (isIntegrativeBuild()) {
            classNameToSignatures = new HashMap<>();
        } else {
            List<String> allIncludedFiles = getAllFiles();
            // Both null and an empty list are treated as nothing found; the message is shown to
            // the user and logged.
            if (allIncludedFiles == null || allIncludedFiles.isEmpty()) {
                String msg = "No matching files were found.";
                userMessageHelper.println(msg);
                logger.warning(msg);
                return null;
            }
            classNameToSignatures = createMappingFromArchives(allIncludedFiles, configurationInfo);
        }

        return classNameToSignatures;
    }

    private void postMapping(ConfigurationInfo configurationInfo, Map<String, ClassSignature> classNameToSignatures) {
        // The request is built before posting, and its counts of reported methods and files are
        // used for the summary message afterwards.
        ISubmitBuildMappingRequest request = createMappingRequest(configurationInfo, classNameToSignatures, arguments.isReportEmptyModule());
        ISubmitBuildMappingClientEvents submitBuildMappingEventsHandler = createSubmitBuildMappingEventsHandler();
        SubmitBuildMappingClient buildMappingClient = new SubmitBuildMappingClient(configurationInfo, logFactory, errorsManager, submitBuildMappingEventsHandler);
        buildMappingClient.postMapping(request);

        userMessageHelper.println("Done scanning. Reported " + request.getNumOfReportedMethods() + " methods in " + request.getNumOfReportedFiles() + " files.");
    }

    private void tryWritePropertiesFile() {
        // Returns before any default name is set, so the arguments keep an empty file name when
        // writing is turned off.
        if (arguments.doNotCreatePropertiesFile()) return;

        if(StringUtils.isNullOrEmpty(arguments.getPropertiesFileName())) {
            // A bare name, so java.io.File resolves it against the process's working directory.
            arguments.setPropertiesFileName("velradex-config.properties");
        }

        writePropertiesFileSafe(arguments);
    }

    /**
     * Each key is written only when its argument is non-null, because Properties.setProperty does
     * not accept null values; an empty string is still written.
     */
    private void writePropertiesFileSafe(ScanModeArguments arguments) {
        try {
            Properties propertiesFile = new Properties();
            if(arguments.getToken() != null) propertiesFile.setProperty("sl.token", arguments.getToken());
            if(arguments.getBuild() != null) propertiesFile.setProperty("sl.buildName", arguments.getBuild());
            if(arguments.getBranch() != null) propertiesFile.setProperty("sl.branchName", arguments.getBranch());
            if(arguments.getPackagesIncluded() != null) propertiesFile.setProperty("sl.includes", arguments.getPackagesIncluded());
            if(arguments.getPackagesExcluded() != null) propertiesFile.setProperty("sl.excludes", arguments.getPackagesExcluded());
            if(arguments.getAppname() != null) propertiesFile.setProperty("sl.appName", arguments.getAppname());
            if(arguments.getCustomerId() != null) propertiesFile.setProperty("sl.customerId", arguments.getCustomerId());
            if(arguments.getProxy() != null) propertiesFile.setProperty("sl.proxy", arguments.getProxy());
            if(arguments.getServer() != null) propertiesFile.setProperty("sl.server", arguments.getServer());

            File f = new File(arguments.getPropertiesFileName());
            try (OutputStream out = new FileOutputStream(f)) {
                // Properties.store writes the given comment and a timestamp line before the
                // key/value pairs; the stream is closed by try-with-resources.
                propertiesFile.store(out, "Generated by VelraDex Build Scanner (V. " + new EnvironmentData().getAgentVersion() + ").");
            }
            userMessageHelper.println("Created a properties file at: '" + arguments.getPropertiesFileName()+"'.");
        } catch (Exception e) {
            new RuntimeException("Failed to write properties file. Error:", e);
        }
    }

    private boolean isIntegrativeBuild() {
        // True when a dependencies file is named or at least one dependency is given; a non-null
        // but empty array alone does not count.
        return (arguments.getDependenciesFile() != null || (arguments.getDependencies() != null && arguments.getDependencies().length > 0));
    }

    /**
     * An empty or missing token returns false at once; otherwise the parsed token is checked by
     * isValidToken.
     */
    private boolean tryUseToken() {
        if(StringUtils.isNullOrEmpty(arguments.getToken())) return false;

        TokenData tokenData = TokenData.parse(arguments.getToken());
        return isValidToken(tokenData);
    }

    /**
     * Only checks that a customer id is present; its value is not checked here.
     */
    private boolean tryUseCustomerId() {
        if(StringUtils.isNullOrEmpty(arguments.getCustomerId())) return false;

        return true;
    }

    private ConfigurationInfo loadConfiguration() {
        // The check is short-circuit, so a valid token is enough and the customer id is looked at
        // only when the token is missing or invalid.
        if(!tryUseToken() && !tryUseCustomerId()) {
            userMessageHelper.println("Invalid configuration. Missing 'customerid' or 'token'. Please use one of them. If you are missing this information, please contact support@scanner-vendor.example");
            return null;
        }

        ConfigurationManager confManager = new ConfigurationManager(logFactory, userMessageHelper, arguments);
        // May return null; executeScanner treats that the same as an invalid configuration.
        return confManager.getOrLoadConfiguration();
    }

    private ISubmitBuildMappingRequest createMappingRequest(ConfigurationInfo configurationInfo, Map<String, ClassSignature> classNameToSignatures, boolean reportEmptyModule) {
        RequestBuilderFactory factory = new RequestBuilderFactory();
        // The factory picks the builder from the arguments and configuration, and the builder does
        // the counting that postMapping reports.
        IMappingRequestBuilder mrm = factory.create(logFactory, classNameToSignatures, arguments, configurationInfo, userMessageHelper);
        return mrm.build(reportEmptyModule);
    }

    public Map<String, ClassSignature> createMappingFromArchives(List<String> archiveFiles, ConfigurationInfo configurationInfo) {
        String packagesIncluded = arguments.getPackagesIncluded();
        String packagesExcluded = arguments.getPackagesExcluded();
        // Package filters come from the arguments after any build session override, so they limit
        // which classes inside the archives are signed.
        IncludeExcludeFilter packagesFilter = new IncludeExcludeFilter(packagesIncluded, packagesExcluded);

        FilesScanner scanner = new FilesScanner(logFactory, userMessageHelper, configurationInfo);
       // File paths are passed as found by getAllFiles, together with the workspace root.
       return scanner.scan(archiveFiles, packagesFilter, arguments.getWorkspacePath());

    }

    private List<String> getAllFiles() {
        String filesIncluded = arguments.getFilesIncluded();
        String filesExcluded = arguments.getFilesExcluded();
        IncludeExcludeFilter filesFilter = new IncludeExcludeFilter(filesIncluded, filesExcluded);
        // Searches from the workspace root, going into subfolders only when the recursive option
        // is set; file name patterns decide which files are kept.
        List<String> files = FileAndFolderUtils.findAllFilesWithFilter(arguments.getWorkspacePath(), arguments.isRecursive(), filesFilter);
        return files;
    }

    private ISubmitBuildMappingClientEvents createSubmitBuildMappingEventsHandler() {
        return new ISubmitBuildMappingClientEvents() {
            @Override
            public void onSubmitRequestFailed(SubmitRequestFailedData data) {
                // When the attempt count reaches the maximum, the last error is printed; otherwise
                // the next attempt is announced, for example attempts 1 of 3 gives "Starting
                // attempt 2 out of 3".
                if (data.getAttempts() == data.getMaxAttempts()) {
                    ExceptionsHelper exceptionsHelper = new ExceptionsHelper();
                    userMessageHelper.println("Failed reporting build data to the server. Last error:" + exceptionsHelper.toString(data.getError()));
                } else {
                    int nextAttempt = data.getAttempts() + 1;
                    userMessageHelper.println("Couldn't report build data to the server. Trying again. Starting attempt " + nextAttempt + " out of " + data.getMaxAttempts());
                }
            }
        };
    }

    private boolean isValidConfiguration(ConfigurationInfo configurationInfo) {

        boolean isValid = true;

        // Without a session id, app name and package includes must both be given; both errors are
        // printed before returning, so the user sees every problem at once.
        if(StringUtils.isNullOrEmpty(arguments.getBuildSessionId())) {
            if(StringUtils.isNullOrEmpty(arguments.getAppname())) {
                userMessageHelper.printError("Please provide 'appname' when 'buildSessionId' is not provided.");
                isValid = false;
            }

            if(StringUtils.isNullOrEmpty(arguments.getPackagesIncluded())) {
                userMessageHelper.printError("Please provide 'packagesincluded' when 'buildSessionId' is not provided.");
                isValid = false;
            }
        } else {
            // With a session id, the two checks above are skipped and the server lookup must
            // succeed instead.
            if (!updateArgumentsByBuildSessionId(configurationInfo)) {
                isValid = false;
            }
        }

        return isValid;
    }

    private boolean updateArgumentsByBuildSessionId(ConfigurationInfo configurationInfo) {
        BuildSessionData buildSessionData = getBuildSessionData(configurationInfo);

        // A failed lookup returns null, and this then fails validation without changing any
        // argument.
        if(buildSessionData == null) return false;

        setArgumentsBySessionId(buildSessionData);

        return true;
    }

    private BuildSessionData getBuildSessionData(ConfigurationInfo configurationInfo) {
        String buildSessionId = arguments.getBuildSessionId();

        ApacheHttpClient apacheHttpClient = new ApacheHttpClient();
        BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(apacheHttpClient, userMessageHelper, logger);
        // Uses the token from the arguments but the server and proxy from the loaded
        // configuration.
        return buildSessionIdProxy.getBuildSessionDataByBuildSessionId(
                buildSessionId,
                arguments.getToken(),
                configurationInfo.getServer(),
                configurationInfo.getProxy()

        );
    }

    private void setArgumentsBySessionId(BuildSessionData buildSessionData) {

        // Values given by the user always win for app name, build and branch; session values fill
        // only empty ones.
        if(StringUtils.isNullOrEmpty(arguments.getAppname())) {
            arguments.setAppname(buildSessionData.getAppName());
        }

        if(StringUtils.isNullOrEmpty(arguments.getBuild())) {
            arguments.setBuild(buildSessionData.getBuildName());
        }

        if(StringUtils.isNullOrEmpty(arguments.getBranch())) {
            arguments.setBranch(buildSessionData.getBranchName());
        }

        AdditionalArgumentsData additionalParams = buildSessionData.getAdditionalParams();

        // -packagesincluded.
        // Override only if argument's value is the default one.
        boolean isDefaultPackagesIncluded = "*".equals(arguments.getPackagesIncluded());
        // Unlike app name, the include filter is replaced only when it is exactly "*"; for example
        // "*" with a session value of "com.example.*" becomes "com.example.*", while a user-given
        // "org.*" is kept.
        boolean useBuildSessionPackagesIncluded = isDefaultPackagesIncluded && !StringUtils.isNullOrEmpty(additionalParams.getPackagesIncluded());
        if(useBuildSessionPackagesIncluded) {
            arguments.setPackagesIncluded(additionalParams.getPackagesIncluded());
        }

        // -packagesexcluded. Used to prevent from including specific classes inside the jar/zip.
        // Override only if argument's value is the default one.
        boolean isDefaultPackagesExcluded = "*FastClassByGuice*, *ByCGLIB*, *EnhancerByMockitoWithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*".equals(arguments.getPackagesExcluded());
        // The exclude filter is replaced only when it matches the full default list character for
        // character, including spacing and order.
        boolean useBuildSessionPackagesExcluded = isDefaultPackagesExcluded && !StringUtils.isNullOrEmpty(additionalParams.getPackagesExcluded());
        if(useBuildSessionPackagesExcluded) {
            arguments.setPackagesExcluded(additionalParams.getPackagesExcluded());
        }
    }

    private void tryResolveArgumentsFromFiles() {
        // The resolver receives the current value and the file argument and returns the value to
        // keep, which replaces the argument in place.
        arguments.setToken(argumentFileResolver.resolve(logger, arguments.getToken(), arguments.getTokenFile()));
        arguments.setBuildSessionId(argumentFileResolver.resolve(logger, arguments.getBuildSessionId(), arguments.getBuildSessionIdFile()));
    }
}
