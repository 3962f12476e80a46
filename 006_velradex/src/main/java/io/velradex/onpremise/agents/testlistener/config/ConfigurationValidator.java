/*
 * Checks a merged test listener configuration and collects its findings into one ValidationResult.
 * A missing server, app name or customer id is an error, while a disabled agent or a small queue
 * limit is a warning. Validation also resolves the TestNG test level into the TiaSettings it
 * receives, so it changes the configuration it checks. The package-includes check uses a static
 * validator that setPackagesIncludedValidator can replace for all later calls.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

public final class ConfigurationValidator {

    private static Logger LOG = LogFactory.getLogger(ConfigurationValidator.class);

    private static final String LOG_PREFIX = "validateConfiguration - ";
    private static final int RECOMMENDED_MAX_ITEMS_IN_QUEUE = 100;

    private static PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator("sl.includes");

    private ConfigurationValidator() {
    }

    public static ValidationResult validate(TestListenerConfiguration config) {
        ValidationResult validationResult = new ValidationResult();

        // A disabled agent is only a warning, so a configuration with enabled set to false can
        // still be valid.
        if (!config.isEnabled()) {
            validationResult.addWarning("'Enabled' is set to 'false'. This means that " +
                    "listener is disabled and the collected information will not be reported to the server.");
        }

        if (StringUtils.isNullOrEmpty(config.getServer())) {
            validationResult.addError("'Server' is null or empty string. This means that a URL " +
                    "for VelraDex' server is missing.");
        }

        if (StringUtils.isNullOrEmpty(config.getAppName())) {
            validationResult.addError("'AppName' is null or empty string. For complete end to end " +
                    "reports, the 'AppName' field should be *identical* to the one used by the Build Scanner.");
        }

        if (StringUtils.isNullOrEmpty(config.getCustomerId())) {
            validationResult.addError("'CustomerId' is null or empty string. For complete end to " +
                    "end reports, the 'CustomerId' field should be *identical* to the one used by " +
                    "the Build Scanner. Please contact VelraDex in case you don't know your CustomerId.");
        }

        String includes = config.getIncludes();

        // The includes check runs only when no buildSessionId is set; when a session id is
        // present, includes are not validated here.
        if (StringUtils.isNullOrEmpty(config.getBuildSessionId())) {
            ValidationResult packagesIncludedValidationResult = packagesIncludedValidator.validate(includes);
            validationResult.add(packagesIncludedValidationResult);
        }

        // For example, MaxItemsInQueue 50 yields "'MaxItemsInQueue' is set to 50. Recommended
        // value is at least 100."; a value of 100 or more gives no warning.
        if (config.getMaxItemsInQueue() < RECOMMENDED_MAX_ITEMS_IN_QUEUE) {
            String message = new StringBuilder().append("'MaxItemsInQueue' is set to ")
                    .append(config.getMaxItemsInQueue()).append(". ")
                    .append("Recommended value is at least ").append(RECOMMENDED_MAX_ITEMS_IN_QUEUE).append(".")
                    .toString();
            validationResult.addWarning(message);
        }

        resolveTestNgTestLevel(config.getTiaSettings(), validationResult);

        // Everything collected is logged here with the validateConfiguration prefix, in addition
        // to whatever callers log from the returned result.
        validationResult.logAll(LOG, LOG_PREFIX);

        return validationResult;
    }

    public static void setPackagesIncludedValidator(PackagesIncludedValidator validator) {
        packagesIncludedValidator = validator;
    }

    protected static void resolveTestNgTestLevel(TiaSettings tiaSettings, ValidationResult validationResult) {
        String propertyValue = tiaSettings.getTestNgTestLevelInput();
        // The level defaults to method when the input is null, empty or not a constant name.
        // valueOf needs the exact, case-sensitive enum name, so a differently cased value falls
        // back to the default with a warning.
        TiaSettings.TestNGTestLevel testLevel = TiaSettings.TestNGTestLevel.method;
        if (StringUtils.isNotEmpty(propertyValue)) {
            try {
                testLevel = TiaSettings.TestNGTestLevel.valueOf(propertyValue);
            } catch (IllegalArgumentException e) {
                validationResult.addWarning(String.format("Invalid value '%s' was provided for the property '%s', TestNG test methods (default) will be reported",
                        propertyValue, "sl.tia.testNgTestLevel"));
            }
        }

        // The resolved level is always written back, so after validate the settings hold a valid
        // enum value even when the input was bad.
        tiaSettings.setTestNgTestLevel(testLevel);
    }
}
