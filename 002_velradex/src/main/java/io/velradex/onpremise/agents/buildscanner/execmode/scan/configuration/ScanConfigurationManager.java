/*
 * Builds one ScanConfigurationInfo from up to three layered sources and checks it before the scan
 * uses it. getOrLoadConfiguration runs the whole flow once. It creates the object and fills it
 * from the properties file, then from the parsed command-line arguments, then from JVM system
 * properties, so a later source overwrites an earlier one wherever it sets a value. A token is
 * then resolved and, if it validates, supplies the customer id and possibly the server. Validation
 * requires both a customer id and a server, and the built object stays in a field that later calls
 * return as is.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration;

import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.configuration.ConfigurationPrinter;
import io.velradex.onpremise.agents.commons.configuration.LineLevelCoverageVersion;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Loads, builds and provides the relevant configuration properties.
 *
 */
public class ScanConfigurationManager {
    private static Logger LOG = LogFactory.getLogger(ScanConfigurationManager.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * Lombok generates getConfigurationInfo(), which returns the field as it stands; it is null
     * until getOrLoadConfiguration has run.
     */
    @Getter
    private ScanConfigurationInfo configurationInfo;

    /**
     * Path handed to FileInputStream, so a relative name resolves against the JVM's current
     * working directory.
     */
    private String configFileName;
    private ScanModeArguments arguments;

    private static final String DEFAULT_CONFIG_FILE_NAME = "velradex.properties";  // Default configuration file name

    public ScanConfigurationManager(ScanModeArguments arguments) {
        this(DEFAULT_CONFIG_FILE_NAME, arguments);
    }

    /**
     * The system property sl.config.file, when set to a non-empty value, wins over the
     * configFileName argument; with -Dsl.config.file=/etc/a.properties the passed name is never
     * used. arguments may be null, in which case the argument layer is skipped.
     */
    public ScanConfigurationManager(String configFileName, ScanModeArguments arguments) {
        String slConfigFile = System.getProperty("sl.config.file");
        if (slConfigFile != null && !"".equals(slConfigFile)) {
            this.configFileName = slConfigFile;
        } else {
            this.configFileName = configFileName;
        }

        this.arguments = arguments;
    }

    /**
     * Load (if needed) and return the configuration, each source overriding the previous one:
     * 1. Configuration file
     * 2. Command line arguments
     * 3. System properties
     *
     * @return a loaded agent configuration information instance, or null if the configuration is invalid
     */
    public ScanConfigurationInfo getOrLoadConfiguration() {
        // A non-null field means an earlier call already built it, so loading, token handling and
        // printing are all skipped.
        boolean isConfigurationLoaded = configurationInfo != null;
        if (!isConfigurationLoaded) {
            configurationInfo = new ScanConfigurationInfo();
            tryLoadConfigurationFromFile();
            tryLoadConfigurationFromArguments();
            tryLoadConfigurationFromSystemProperties();

            // The token step runs after all three layers so a token or customer id from any source
            // is seen, and a valid token's customer id overrides whatever the layers set.
            String token = getToken(configurationInfo);
            tryUseToken(token);

            // Printed before validation so the values that fail the check still appear in the
            // output.
            printConfiguration("Current");

            // If no valid configuration we want to abort.
            if (!isConfigurationValid()) {
                return null;
            }
        }

        return configurationInfo;
    }


    /*
     * Returns the configured token; if none is set and the customer id holds a token, it is taken as the token.
     */
    private String getToken(ScanConfigurationInfo configInfo) {
        if (!StringUtils.isNullOrEmpty(configInfo.getToken())) {
            return configInfo.getToken();
        }
        String customerId = configInfo.getCustomerId();
        // A customer id beginning with this fixed prefix is treated as a token and copied into the
        // token field, so a token given under the customerid key still works; if it validates,
        // tryUseToken then replaces the customer id with the one parsed from it.
        if (!StringUtils.isNullOrEmpty(customerId) && customerId.startsWith("eyJhbGciOiJSUzUxMiIsInR5cCI6IkpXVCJ9.")) {
            configInfo.setToken(customerId);
        }
        return configInfo.getToken();
    }

    /**
     * Reads JVM system properties; unlike the other layers, several setters here run even when the
     * property is absent and write null or a default.
     */
    protected void tryLoadConfigurationFromSystemProperties() {
        Boolean compressRequests = SystemPropertiesHelper.getBoolObjectProperty("sl.featuresData.compressRequests");
        if (compressRequests != null) {
            configurationInfo.setCompressRequest(compressRequests);
        }

        // SCM related
        configurationInfo.getScmSettings().setGitProvider(System.getProperty("sl.scm.provider"));
        // Like the provider line above, these SCM setters are called unconditionally, so an unset
        // property stores null.
        configurationInfo.getScmSettings().setVersion(System.getProperty("sl.scm.version"));
        configurationInfo.getScmSettings().setBaseUrl(System.getProperty("sl.scm.baseUrl"));
        configurationInfo.getScmSettings().setType(System.getProperty("sl.scm"));

        // line coverage
        boolean enableMethodsLineCoverage = SystemPropertiesHelper.getBoolProperty("sl.featuresData.enableMethodsLineCoverage", false);
        if (enableMethodsLineCoverage) {
            System.setProperty("sl.featuresData.enableLineCoverage", "true");
            System.setProperty("sl.featuresData.lineCoverageVersion", LineLevelCoverageVersion.V2.name());
        }
        configurationInfo.setLineCoverageEnabled("true".equalsIgnoreCase(System.getProperty("sl.featuresData.enableLineCoverage")));
        configurationInfo.setLineLevelCoverageVersion(ClassSignatureFactory.getConfiguredLineLevelCoverageVersion());

        // extended method coverage related
        configurationInfo.setIgnoreMethodsWithoutLineNumbers("true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreMethodsWithoutLineNumbers")));
        configurationInfo.setIgnoreAutoGeneratedCode("true".equalsIgnoreCase(System.getProperty("sl.featuresData.ignoreAutoGeneratedMethods")));
        // Defaults differ by flag: the two ignore flags are on only for a case-insensitive "true",
        // while constructors and getters/setters are reported unless the property equals "false"
        // in any case, so an unset value or "no" keeps reporting on.
        configurationInfo.setReportOnConstructors(!("false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnConstructors"))));
        configurationInfo.setReportOnGettersAndSetters(!("false".equalsIgnoreCase(System.getProperty("sl.featuresData.reportOnGettersAndSetters"))));
        configurationInfo.setCustomFilterFile(System.getProperty("sl.customFilterFile"));
        configurationInfo.setClassAnnotationsExcluded(System.getProperty("sl.featuresData.classAnnotationsExcluded"));
        configurationInfo.setMethodAnnotationsExcluded(System.getProperty("sl.featuresData.methodAnnotationsExcluded"));

        // Partial buildsession mapping
        configurationInfo.setPartialBuildMapping("true".equalsIgnoreCase(System.getProperty("sl.partialBuildMapping")));

        // Map build / Dryrun chunk size in BUILD_MAP activation
        Integer buildMapBatchSize = SystemPropertiesHelper.getIntObjectProperty("sl.buildMapBatchSize");
        // Only positive values replace the default held in ScanConfigurationInfo; 0, a negative
        // number or an absent property leaves it unchanged.
        if (buildMapBatchSize != null && buildMapBatchSize > 0) {
            configurationInfo.setBuildMapBatchSize(buildMapBatchSize);
        }

        // Signature scanner buffer size factor, increases the max buffer size for scanning of the code
        Integer signatureScanBufferSizeFactor = SystemPropertiesHelper.getIntObjectProperty("sl.scanSizeBufferFactor");
        // Same positive-only rule as the batch size above.
        if (signatureScanBufferSizeFactor != null && signatureScanBufferSizeFactor > 0) {
            configurationInfo.setSignatureScanBufferSizeFactor(signatureScanBufferSizeFactor);
        }
    }

    /**
     * Every failure, including parse exceptions, is logged and swallowed, so a bad token leaves
     * the customer id and server from the earlier layers in place and validation decides the
     * outcome.
     */
    private void tryUseToken(String tokenValue) {
        try {
            if (StringUtils.isNullOrEmpty(tokenValue)) {
                LOG.debug("Token wasn't set. Ignoring it.");
                return;
            }

            TokenData tokenData = TokenParser.parseAndValidate(tokenValue);
            List<TokenError> tokenErrors = tokenData.getValidationErrors();
            // Any validation error means nothing from the token is applied.
            if (tokenErrors.size() > 0) {
                LOG.error("Invalid token. The token contain the following errors:");
                for (TokenError err : tokenErrors) {
                    LOG.error(err.toString());
                }
                return;
            }

            // both customer id and server values should be derived from the token
            configurationInfo.setCustomerId(tokenData.getCustomerId());
            if (StringUtils.isNullOrEmpty(configurationInfo.getServer())) { // An explicitly set server takes precedence over the token's server.
                configurationInfo.setServer(tokenData.getServer());
            }
        } catch (Exception e) {
            LOG.error("Failed to use the specified token. Error:", e);
        }
    }

    /*
     * Overriding each property which is defined in the parsed arguments
     */
    private void tryLoadConfigurationFromArguments() {
        // With no parsed arguments this layer contributes nothing; each field below is overwritten
        // only when its argument is non-empty, so an empty server argument keeps the file's value.
        if (arguments == null) {
            return;
        }

        if (!StringUtils.isNullOrEmpty(arguments.getCustomerId())) {
            configurationInfo.setCustomerId(arguments.getCustomerId());
        }
        if (!StringUtils.isNullOrEmpty(arguments.getToken())) {
            configurationInfo.setToken(arguments.getToken());
        }
        if (!StringUtils.isNullOrEmpty(arguments.getServer())) {
            configurationInfo.setServer(arguments.getServer());
        }
        if (!StringUtils.isNullOrEmpty(arguments.getProxy())) {
            configurationInfo.setProxy(arguments.getProxy());
        }
        if (!StringUtils.isNullOrEmpty(arguments.getAppname())) {
            configurationInfo.setAppName(arguments.getAppname());
        }
        if (!StringUtils.isNullOrEmpty(arguments.getBranch())) {
            configurationInfo.setBranchName(arguments.getBranch());
        }
        if (!StringUtils.isNullOrEmpty(arguments.getBuild())) {
            configurationInfo.setBuildName(arguments.getBuild());
        }
    }

    private void tryLoadConfigurationFromFile() {
        LOG.info("Try to load configuration from file '{}', directory '{}'", configFileName, DefaultDirs.WORKING_DIR);
        Properties propertiesFile = new Properties();

        // A missing file is not an error: the stream is null and the file layer is skipped.
        InputStream input = createConfigurationInputStream();
        if (input == null) {
            return;
        }

        try {
            // Properties file contain config key IDs in lowercase.
            propertiesFile.load(input);
            // These setters run even when a key is absent and store null, which later layers can
            // still fill.
            configurationInfo.setCustomerId(propertiesFile.getProperty("customerid"));
            configurationInfo.setServer(propertiesFile.getProperty("server"));
            configurationInfo.setProxy(propertiesFile.getProperty("proxy"));
        } catch (Exception e) {
            // If load throws, none of the setters above ran, so nothing from the file is applied
            // and loading continues with the other layers.
            LOG.info("Error while loading configuration file: {}", e.getMessage());
        } finally {
            // Closed in finally so the file handle is released on both success and failure.
            closeStream(input);
        }
    }

    /**
     * A close failure is only logged and never reaches the caller.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch(IOException e) {
                LOG.error("Error when trying to close configuration file stream. Error: {}", e.getMessage());
            }
        }

    }

    private InputStream createConfigurationInputStream() {
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(this.configFileName);
        } catch (FileNotFoundException e) {
            LOG.info(String.format("Configuration file not found in path '%s', error: %s", DefaultDirs.WORKING_DIR, e.getMessage()));
        }

        return inputStream;
    }

    private boolean isConfigurationValid() {
        // Both fields are checked without returning early, so one run reports every missing value.
        boolean isValid = true;

        if (StringUtils.isNullOrEmpty(configurationInfo.getCustomerId())) {
            CONSOLE_LOG.println("Error. Invalid configuration: 'customerid' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            LOG.error("ConfigurationManager.isConfigurationValid - 'customerid' is null or empty string. This means that the agent will NOT report any information at all.");
            isValid = false;
        }

        if (StringUtils.isNullOrEmpty(configurationInfo.getServer())) {
            CONSOLE_LOG.println("Error. Invalid configuration: 'server' is null or empty string. Please specify it using the command line arguments or via configuration file.");
            LOG.error("ConfigurationManager.isConfigurationValid - 'server' is null or empty string. This means that the agent will NOT report any information at all.");
            isValid = false;
        }

        return isValid;
    }

    private void printConfiguration(String configurationDecsriptor) {
        ConfigurationPrinter.printConfiguration(configurationInfo, configurationDecsriptor);
    }

}
