/*
 * Unit tests that pin down how PackagesIncludedValidator judges a comma-separated list of package
 * patterns and which exact error messages it returns. Each test builds a fresh validator with a
 * parameter name, calls validate once with the whole string, and checks the ValidationResult:
 * isValid for the verdict and getErrors for the messages. Data providers feed one pattern per
 * invocation for the forbidden, illegal-character and too-wide cases. The aggregation tests join
 * several bad entries to show that one call reports all of them. Message text is compared
 * literally, so any wording change in the validator breaks these tests.
 */
package io.velradex.onpremise.agents.infra.tests.configuration.validation;

import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The class-level annotation makes every public method here a test in the UnitTest group, so
 * group-filtered runs pick them all up.
 */
@Test(groups={ "UnitTest"})
public class PackagesIncludedValidatorTest {

    private final static String FORBIDDEN_PACKAGES_DATA_PROVIDER = "forbiddenPackages";
    private final static String INVALID_PACKAGES_EXAMPLES_DATA_PROVIDER = "invalidPackagesExamples";
    private final static String TOO_WIDE_PACKAGES_EXAMPLES_DATA_PROVIDER = "tooWidePackagesExamples";
    // Reference copy of the forbidden list; forbiddenPackagesListIsCorrect compares it with
    // FORBIDDEN_PACKAGES element by element and in order.
    private static final List<String> EXPECTED_FORBIDDEN_PACKAGES = Arrays.asList("*", "com.*", "io.*", "java.*", "javax.*", "net.*", "org.*");
    // A single entry whose last character is a dot, used to reach the ends-with-dot check without
    // triggering any other error.
    private final static String ENDS_WITH_DOT = "com.pack.";
    private final static String COMMA = ",";
    // Patterns fed one per invocation to the forbidden-package test; each is either a bare '*' or
    // a single segment followed by '.*'.
    private final static List<String> FORBIDDEN_PACKAGES = Arrays.asList(
            "*", "com.*", "io.*", "java.*", "javax.*",
            "net.*", "org.*"
    );
    // This name is substituted into every error message, which is why the expected strings below
    // embed 'packagesIncluded'.
    private final static String PACKAGES_INCLUDED_PARAMETER_NAME = "packagesIncluded";

    // The entries show what must be accepted: spaces around an entry, '?' and '*' inside or at the
    // end of a segment, underscores, upper case, and a digit after a segment's first character as
    // in 'c0m'. They also include wildcard-led patterns such as '*.??.xyz' that end in a concrete
    // segment. Prefixes such as 'io.a*' and 'com.example.t*' pass even though 'io.*' and 'com.*'
    // are forbidden, so a wildcard attached to letters is not treated like a bare '.*'.
    @Test
    public void validate_admissiblePackagesIncluded_resultValid() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(
                "com.topcompany.*," +
                        "best.*classes.ever.*," +
                        "com.oracles.fun.c?ding.*," +
                        "com.weird_but_ok.?," +
                        "  io.?trimming?.can.be.done.* ," +
                        " *.??.xyz," +
                        " c0m.weird.*.stuff_allowed.AS.long?as.validcom.sample*," +
                        " org.sample*," +
                        " net.sample.*," +
                        " io.a*," +
                        " com.example.t*," +
                        " org.example.t*," +
                        " com.example.exam.t*," +
                        " org.example.t.a*," +
                        " org.example.some.tt"
        );

        // Assert
        Assert.assertTrue(result.isValid());
    }

    // Returns each forbidden pattern as a separate Object, so TestNG runs the test below once per
    // pattern with a single String argument.
    @DataProvider(name = FORBIDDEN_PACKAGES_DATA_PROVIDER)
    public static Object[] forbiddenPackages() {
        return FORBIDDEN_PACKAGES.toArray();
    }

    // The forbidden entry sits between two valid ones to show it is caught inside a list. contains
    // is used rather than equality because an entry such as 'com.*' also yields a too-wide
    // message.
    @Test(dataProvider = FORBIDDEN_PACKAGES_DATA_PROVIDER)
    public void validate_prohibitedPackagesIncluded_resultInvalid(String forbiddenPackage) {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(
                "org.serious.organization.c?de.*," +
                        forbiddenPackage + "," +
                        "io.wow?.yes*"
        );

        // Assert
        Assert.assertFalse(result.isValid());
        Assert.assertTrue(result.getErrors().contains(String.format("Package '%s' is forbidden in the 'packagesIncluded'.", forbiddenPackage)));
    }

    // Null input must yield exactly one error, the missing-setting message. The empty-string test
    // below expects the identical one-element list.
    @Test
    public void validate_nullPackagesIncluded_resultInvalid() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(null);

        // Assert
        Assert.assertFalse(result.isValid());
        Assert.assertEquals(result.getErrors(), Collections.singletonList("Missing build session setting - 'packagesIncluded'."));
    }

    @Test
    public void validate_packagesIncludedEmptyString_resultInvalid() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate("");

        // Assert
        Assert.assertFalse(result.isValid());
        Assert.assertEquals(result.getErrors(), Collections.singletonList("Missing build session setting - 'packagesIncluded'."));
    }

    // Each example breaks one format rule: a slash, '-', '&', '#', '@' or '!'; a segment starting
    // with a digit ('1numeric'); or a space after a dot inside the entry, unlike the edge spaces
    // the valid test accepts.
    @DataProvider(name = INVALID_PACKAGES_EXAMPLES_DATA_PROVIDER)
    public Object[] invalidPackagesExamples() {
        return new String[] {
                "io/slashes/*",
                "start.package.with.1numeric.*",
                "minus.invalid.char-acter.x?",
                "ampersand.invalid.char&acter.x?",
                "hash.invalid.char#acter.x?",
                "at.invalid.char@acter.x?",
                "exclamation_mark.invalid.char!acter.x?",
                "space. inside.pkg.*"
        };
    }

    // Besides the forbidden list, single top-level domains, all-wildcard patterns such as "*.*"
    // and even a bare two-segment name like "io.velradex" must be reported as too wide.
    @DataProvider(name = TOO_WIDE_PACKAGES_EXAMPLES_DATA_PROVIDER)
    public Object[] tooWidePackagesExamples() {
        return new String[] {
                "com.*",
                "co.*",
                "io.*",
                "edu.*",
                "org.*",
                "net.*",
                "dev.*",
                "*.*",
                "io.velradex",
                "*.*.*"
        };
    }

    @Test(dataProvider = INVALID_PACKAGES_EXAMPLES_DATA_PROVIDER)
    public void validate_invalidFormat_resultInvalid(String invalidPackage) {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(invalidPackage);

        // Assert
        Assert.assertFalse(result.isValid());
        Assert.assertEquals(
                result.getErrors(),
                Collections.singletonList(
                        String.format(
                                "'%s' is an invalid 'packagesIncluded': it contains illegal character(s).",
                                invalidPackage
                        )
                )
        );
    }

    // Expects exactly the ends-with-dot message for 'com.pack.', so a trailing dot must not also
    // be reported as an illegal character.
    @Test
    public void validate_packageEndsWithDot_resultInvalid() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(ENDS_WITH_DOT);

        // Assert
        Assert.assertFalse(result.isValid());
        Assert.assertEquals(
                result.getErrors(),
                Collections.singletonList(
                        String.format(
                                "'%s' is an invalid 'packagesIncluded': ends with dot '.'.",
                                ENDS_WITH_DOT
                        )
                )
        );
    }

    // Four bad entries in one string produce six messages. The ends-with-dot and illegal-character
    // entries give one each, while 'com.*' and '*' each appear as both forbidden and too wide.
    // containsAll ignores order and any extra messages, so only presence is checked.
    @Test
    public void validate_multipleErrors_messagesAggregated() {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;
        String forbiddenPackage1 = "com.*";
        String forbiddenPackage2 = "*";
        String endingWithDot = "package.ends.with.dot.";
        String illegalCharacters = "com/sl/";

        // Act
        result = packagesIncludedValidator.validate(
                forbiddenPackage1 + COMMA +
                        endingWithDot + COMMA +
                        forbiddenPackage2 + COMMA +
                        illegalCharacters
        );

        // Assert
        List<String> expected = Arrays.asList(
                "'package.ends.with.dot.' is an invalid 'packagesIncluded': ends with dot '.'.",
                "Package 'com.*' is forbidden in the 'packagesIncluded'.",
                "Package '*' is forbidden in the 'packagesIncluded'.",
                "'com/sl/' is an invalid 'packagesIncluded': it contains illegal character(s).",
                "Package 'com.*' is too wide in the 'packagesIncluded'.",
                "Package '*' is too wide in the 'packagesIncluded'."
        );
        Assert.assertFalse(result.getErrors().isEmpty());
        Assert.assertTrue(result.getErrors().containsAll(expected));
    }

    // Same input as the previous test but with parameter name 'sl.param', showing that the
    // constructor argument replaces 'packagesIncluded' in every message template.
    @Test
    public void validate_multipleErrors_messagesAggregated_withParameterName() {
        // Arrange
        String parameterName = "sl.param";
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(parameterName);
        ValidationResult result;
        String forbiddenPackage1 = "com.*";
        String forbiddenPackage2 = "*";
        String endingWithDot = "package.ends.with.dot.";
        String illegalCharacters = "com/sl/";

        // Act
        result = packagesIncludedValidator.validate(
                forbiddenPackage1 + COMMA +
                        endingWithDot + COMMA +
                        forbiddenPackage2 + COMMA +
                        illegalCharacters
        );

        // Assert
        List<String> expected = Arrays.asList(
                "'package.ends.with.dot.' is an invalid 'sl.param': ends with dot '.'.",
                "Package 'com.*' is forbidden in the 'sl.param'.",
                "Package '*' is forbidden in the 'sl.param'.",
                "'com/sl/' is an invalid 'sl.param': it contains illegal character(s).",
                "Package 'com.*' is too wide in the 'sl.param'.",
                "Package '*' is too wide in the 'sl.param'."
        );
        Assert.assertFalse(result.getErrors().isEmpty());
        Assert.assertTrue(result.getErrors().containsAll(expected));
    }

    // Compares the two local seven-element lists, so a change to one must be mirrored in the other
    // in the same order.
    @Test
    public void forbiddenPackagesListIsCorrect() {
        Assert.assertEquals(FORBIDDEN_PACKAGES, EXPECTED_FORBIDDEN_PACKAGES);
    }

    // Only the presence of the too-wide message is asserted, since entries such as 'com.*' also
    // raise a forbidden error.
    @Test(dataProvider = TOO_WIDE_PACKAGES_EXAMPLES_DATA_PROVIDER)
    public void validate_tooWide_resultInvalid(String invalidPackage) {
        // Arrange
        PackagesIncludedValidator packagesIncludedValidator = new PackagesIncludedValidator(PACKAGES_INCLUDED_PARAMETER_NAME);
        ValidationResult result;

        // Act
        result = packagesIncludedValidator.validate(invalidPackage);

        // Assert
        Assert.assertFalse(result.isValid());
        Assert.assertTrue(result.getErrors().contains(String.format("Package '%s' is too wide in the 'packagesIncluded'.", invalidPackage)));
    }
}
