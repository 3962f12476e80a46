/*
 * Creates a regular build session. It collects the app, build and branch names, any given session
 * id, and the package, namespace and file-pattern filters from the arguments into
 * BuildSessionData. It then validates the token and the data, and asks the proxy for a session id,
 * passing the file path from the base class. Problems are printed through ArgErrorLogger, followed
 * by one summary line. The null return then makes the base execute report failure.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.config;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.config.ConfigModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.BuildSessionInput;
import io.velradex.onpremise.agents.buildscanner.main.inputvalidator.BuildSessionInputValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class ConfigModeExecutor extends BaseConfigModeExecutor<ConfigModeArguments> {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    /**
     * The one-argument constructor creates its own validator; the three-argument constructor takes
     * one together with a proxy.
     */
    private final BuildSessionInputValidator buildSessionInputValidator;

    public ConfigModeExecutor(ConfigModeArguments args) {
        super(args);

        this.buildSessionInputValidator = new BuildSessionInputValidator();
    }

    public ConfigModeExecutor(ConfigModeArguments args, BuildSessionServiceProxy buildSessionIdProxy, BuildSessionInputValidator buildSessionInputValidator) {
        super(args, buildSessionIdProxy);
        this.buildSessionInputValidator = buildSessionInputValidator;
    }

    @Override
    protected String createBuildSessionId() {
        BuildSessionData buildSessionData = createBuildSessionData();

        // Validation runs on the same object that is sent to the proxy, so what is checked is
        // exactly what is submitted.
        if (!isValidConfigurationArguments(buildSessionData)) {
            CONSOLE_LOG.printError("Invalid configuration. Please fix the above error(s).");
            return null;
        }

        // The proxy is non-null here when reached through execute, which runs
        // initBuildSessionServiceProxy first.
        return getBuildSessionIdProxy().createBuildSessionId(buildSessionData, getBuildSessionFilePath());
    }

    private BuildSessionData createBuildSessionData() {
       // The argument order follows the constructor: included and excluded packages, namespaces,
       // then file patterns.
       AdditionalArgumentsData additionalArgumentsData = new AdditionalArgumentsData(
                getArguments().getPackagesIncluded(),
                getArguments().getPackagesExcluded(),
                getArguments().getIncludedNamespaces(),
                getArguments().getExcludedNamespaces(),
                getArguments().getIncludedFilePatterns(),
                getArguments().getExcludedFilePatterns()
        );

        // The session id from the arguments is carried along with the names and filters.
        BuildSessionData buildSessionData = new BuildSessionData(
                getArguments().getAppname(),
                getArguments().getBuildname(),
                getArguments().getBranchname(),
                getArguments().getBuildSessionId(),
                additionalArgumentsData
        );

        return buildSessionData;
    }

    private boolean isValidConfigurationArguments(BuildSessionData bsData) {
        // Both checks always run, even after a missing token, so every problem is reported in a
        // single run.
        boolean isValid = true;
        if (StringUtils.isNullOrEmpty(getArguments().getToken())) {
            ArgErrorLogger.errMissingArgs("token", "tokenfile");
            isValid = false;
        }

        // The validator applies the CONFIG mode rules and sees only the app, build and branch
        // names and the included packages, with the first field left null. Excluded packages,
        // namespaces and file patterns are not validated here.
        ValidationResult validationResult = buildSessionInputValidator.validate(ModesOptions.ExecMode.CONFIG,new BuildSessionInput(null,
                bsData.getAppName(),
                bsData.getBuildName(),
                bsData.getBranchName(),
                bsData.getAdditionalParams().getPackagesIncluded()
        ));

        if (!validationResult.isValid()) {
            ArgErrorLogger.errValidationResult(validationResult);
            isValid = false;
        }

        return isValid;
    }


}
