/*
 * Tests for PluginConfigPackagesIncludedValidator, built with no arguments and used through the
 * PackagesIncludedValidator type, covering how it treats environment-variable references in the
 * package list. References are accepted both as the whole value and as one entry among ordinary
 * packages. A plain entry with an illegal character is still rejected. Each test checks only
 * isValid, not message text.
 */
package io.velradex.onpremise.agents.infra.tests.configuration.validation;

import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.PluginConfigPackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@Test(groups={ "UnitTest"})
public class PluginConfigPackagesIncludedValidatorTest {

    // Provider name shared by the data provider and both reference tests; the strings must match
    // exactly for TestNG to link them.
    private final static String ENV_VAR_REFS_DATA_PROVIDER = "environmnent variables data provider";

    // Four reference forms covering braced and unbraced '$' syntax, each once with a simple name
    // and once with a dotted expression.
    @DataProvider(name = ENV_VAR_REFS_DATA_PROVIDER)
    public static Object[] forbiddenPackages() {
        return new String[]{
                "${ENVIRONMENT_VARIABLE}",
                "$ENVIRONMENT_VARIABLE",
                "${System.getenv(ENVIRONMENT_VARIABLE)}",
                "$System.env.ENVIRONMENT_VARIABLE"
        };
    }

    // The reference is the middle entry between two valid packages, with a space after each comma
    // that must be tolerated.
    @Test(dataProvider = ENV_VAR_REFS_DATA_PROVIDER)
    public void validate_onlyEnvVarReference_resultValid(String envVarReference) {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PluginConfigPackagesIncludedValidator();
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(
                "io.packed.package.*, " +
                        envVarReference +
                        ", io.best.code"
        );

        Assert.assertTrue(result.isValid());
    }

    @Test(dataProvider = ENV_VAR_REFS_DATA_PROVIDER)
    public void validate_alsoEnvironmentVariableReference_resultValid(String envVarReference) {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PluginConfigPackagesIncludedValidator();
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(envVarReference);

        Assert.assertTrue(result.isValid());
    }

    @Test
    public void validate_noEnvironmentVariableReferenceButValid_resultValid() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PluginConfigPackagesIncludedValidator();
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate("io.some.package.*");

        Assert.assertTrue(result.isValid());
    }

    // Shows the reference allowance does not switch off the character check: an '&' with no '$'
    // reference anywhere still fails.
    @Test
    public void validate_noEnvironmentVariableReferenceButInvalidPackage_resultInvalid() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PluginConfigPackagesIncludedValidator();
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate("ampersand.invalid.char&acter.*");

        Assert.assertFalse(result.isValid());
    }
}
