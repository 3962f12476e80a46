/*
 * Resolves the token and build session id from direct values or files, lets a CLI custom filter
 * file override the configured one, and creates the build session proxy. It then validates:
 * without a build session id it checks the arguments with ScanArgsValidator. With an id, it
 * fetches the session data from the server and fills in arguments that were left empty. It changes
 * both scanArgs and configurationInfo. execute must run its init steps first, because the proxy is
 * built from the resolved token.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.scan.configuration;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanArgsValidator;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;
import lombok.Setter;

/**
 * Resolves and validates the scan settings.
 *
 */
public class SLScanSettings extends SLBaseSettings {

    private static Logger LOG = LogFactory.getLogger(SLScanSettings.class);

    private final ScanArgsValidator scanArgsValidator = new ScanArgsValidator();

    @Getter
    @Setter
    private ScanModeArguments scanArgs;

    @Getter
    @Setter
    private ScanConfigurationInfo configurationInfo;

    /**
     * May be set from outside; initBuildSessionIdProxy creates one only when this is still null.
     */
    @Getter
    @Setter
    private BuildSessionServiceProxy buildSessionIdProxy;

    public SLScanSettings(ScanModeArguments scanArgs, ScanConfigurationInfo configurationInfo) {
        this.scanArgs = scanArgs;
        this.configurationInfo = configurationInfo;
    }

    /**
     * A null configuration fails before any argument is changed.
     */
    public boolean execute() {
        if (configurationInfo == null) {
            return false;
        }

        initTokenAndBuildSessionId();

        initCustomFilterFile();

        initBuildSessionIdProxy();

        return isValid();
    }

    protected boolean isValid() {
        if (configurationInfo == null) {
            return false;
        }

        // Without a build session id, validity comes only from the argument validator, whose
        // errors are printed.
        if (StringUtils.isNullOrEmpty(scanArgs.getBuildSessionId())) {
            ValidationResult validationResult = scanArgsValidator.validate(scanArgs);
            logProblems(validationResult);
            return validationResult.isValid();
        }

        // With a build session id, argument validation is skipped and validity depends only on the
        // server returning session data.
        return updateArgumentsByBuildSessionId();
    }

    /**
     * The default session id file is looked up only when neither the id nor its file was given.
     * The resolved token and id are then copied into configurationInfo so both objects agree.
     */
    protected void initTokenAndBuildSessionId() {
        // Helps locating the build session id file: if neither the id nor its file were provided,
        // we find an automated way to locate it.
        if (StringUtils.isNullOrEmpty(scanArgs.getBuildSessionIdFile()) && StringUtils.isNullOrEmpty(scanArgs.getBuildSessionId())) {
            LOG.info("Auto-detected buildSessionIdFile");
            scanArgs.setBuildSessionIdFile(DefaultFileResolver.resolveBldSessionId());
        }

        scanArgs.setToken(ArgumentFileReader.resolve(scanArgs.getToken(), scanArgs.getTokenFile()));
        scanArgs.setBuildSessionId(ArgumentFileReader.resolve(scanArgs.getBuildSessionId(), scanArgs.getBuildSessionIdFile()));

        configurationInfo.setToken(scanArgs.getToken());
        configurationInfo.setBuildSessionId(scanArgs.getBuildSessionId());
    }

    private void initCustomFilterFile() {
        String argValue = scanArgs.getCustomFilterFile();
        String configValue = configurationInfo.getCustomFilterFile();

        // The CLI value wins over the configured one. The override is logged only when both are
        // set, and an empty CLI value leaves the configured file untouched.
        if (StringUtils.isNotEmpty(argValue)){
            configurationInfo.setCustomFilterFile(argValue);

            if (StringUtils.isNotEmpty(configValue)){
                LOG.info("The 'customFilterFile' CLI argument '{}' overrides provided '-D{}={}'", argValue, "sl.customFilterFile", configValue);
            }
        }
    }

    private void initBuildSessionIdProxy() {
        if (buildSessionIdProxy == null) {
            // Uses the resolved token together with the server and proxy from the configuration.
            buildSessionIdProxy = new BuildSessionServiceProxyHandler(scanArgs.getToken(), configurationInfo.getServer(), configurationInfo.getProxy());
        }
    }

    protected boolean updateArgumentsByBuildSessionId() {
        BuildSessionData buildSessionData = getBuildSessionData();
        if (buildSessionData == null) {
            return false;
        }

        setArgumentsBySessionId(buildSessionData);
        return true;
    }

    private void logProblems(ValidationResult argumentsValidationResult) {
        boolean valid = argumentsValidationResult.isValid();
        if (!valid) {
            CONSOLE_LOG.error("Invalid configuration:");
            argumentsValidationResult.logErrors(CONSOLE_LOG);
        }
    }

    protected BuildSessionData getBuildSessionData() {
        String buildSessionId = scanArgs.getBuildSessionId();

        return buildSessionIdProxy.getBuildSessionData(buildSessionId);
    }

    /**
     * Fills only the name fields that were left empty, and writes them to both arguments and
     * configuration. For example, a CLI appname "svc" is kept, while an empty build takes the
     * session's build name.
     */
    private void setArgumentsBySessionId(BuildSessionData buildSessionData){
        if (StringUtils.isNullOrEmpty(scanArgs.getAppname())){
            scanArgs.setAppname(buildSessionData.getAppName());
            configurationInfo.setAppName(buildSessionData.getAppName());
        }
        if (StringUtils.isNullOrEmpty(scanArgs.getBuild())){
            scanArgs.setBuild(buildSessionData.getBuildName());
            configurationInfo.setBuildName(buildSessionData.getBuildName());
        }
        if (StringUtils.isNullOrEmpty(scanArgs.getBranch())){
            scanArgs.setBranch(buildSessionData.getBranchName());
            configurationInfo.setBranchName(buildSessionData.getBranchName());
        }

        AdditionalArgumentsData additionalParams = buildSessionData.getAdditionalParams();
        String packagesIncluded = scanArgs.getPackagesIncluded();
        // Included packages come from the session only when the argument is empty and the session
        // value is not.
        boolean useBuildSessionPackagesIncluded = StringUtils.isNullOrEmpty(packagesIncluded) && !StringUtils.isNullOrEmpty(additionalParams.getPackagesIncluded());
        if (useBuildSessionPackagesIncluded){
            scanArgs.setPackagesIncluded(additionalParams.getPackagesIncluded());
        }

        // Excluded packages come from the session only when the argument exactly equals this fixed
        // default list, spacing included, and the session value is non-empty. Any other custom
        // value is kept.
        boolean isDefaultPackagesExcluded = "*FastClassByGuice*, *ByCGLIB*, *WithCGLIB*, *EnhancerBySpringCGLIB*, *FastClassBySpringCGLIB*, *MockitoMock*".equals(scanArgs.getPackagesExcluded());
        boolean useBuildSessionPackagesExcluded = isDefaultPackagesExcluded && !StringUtils.isNullOrEmpty(additionalParams.getPackagesExcluded());
        if (useBuildSessionPackagesExcluded){
            scanArgs.setPackagesExcluded(additionalParams.getPackagesExcluded());
        }
    }
}
