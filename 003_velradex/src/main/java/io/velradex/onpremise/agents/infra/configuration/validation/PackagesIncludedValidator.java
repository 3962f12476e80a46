/*
 * Validates a comma-separated list of package patterns for a named setting. validate splits the
 * text on commas and collects errors from three independent checks into one ValidationResult:
 * identifier syntax with wildcards, exact matches against forbidden names, and wildcard matches
 * against sample packages that count as too wide. Only null or empty input stops early, with a
 * single missing-setting error. Identifier syntax goes through the default composite
 * IdentifierValidator, so if the JDK check throws, a looser check takes over.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import io.velradex.onpremise.agents.infra.filters.WildcardPattern;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PackagesIncludedValidator implements ConfigValidator<String> {

    /**
     * Compared by exact equality against the untrimmed entries, so " com.*" with a leading space
     * does not match here.
     */
    private static final List<String> FORBIDDEN_PACKAGES = Arrays.asList("*", "com.*", "io.*", "java.*", "javax.*", "net.*", "org.*");

    /**
     * Sample package names; a configured pattern that WildcardPattern matches against any of them
     * is reported as too wide.
     */
    public static final List<String> TOO_WIDE_PACKAGES = Arrays.asList(
            "com.towidedomain", "co.towidedomain", "io.towidedomain", "java.towidedomain", "javax.towidedomain", "io.velradex",
            "net.towidedomain", "org.towidedomain", "edu.towidedomain", "dev.towidedomain",

            "com.towidedomain.sub", "co.towidedomain.sub", "io.towidedomain.sub", "java.towidedomain.sub", "javax.towidedomain.sub",
            "io.velradex.sub", "net.towidedomain.sub", "org.towidedomain.sub", "edu.towidedomain.sub", "dev.towidedomain.sub"
    );

    private static final String PACKAGE_SEPARATOR = ",";
    private static final char WILDCARD_STAR= '*';
    private static final char ONE_CHARACTER_WILDCARD= '?';
    private static final String DOT = ".";
    private static final String ESCAPED_DOT = "\\.";
    /**
     * Wildcards become 'x' so that, for example, "com.my*" is checked as the identifier pieces
     * "com" and "myx".
     */
    private static final char ACCEPTABLE_CHARACTER = 'x';

    private final String validatedParameterName;
    private final IdentifierValidator identifierValidator;

    public PackagesIncludedValidator(String validatedParameterName) {
        this.validatedParameterName = validatedParameterName;
        this.identifierValidator = IdentifierValidator.CompositeIdentifierValidator.getDefaultCompositeValidator();
    }

    @Override
    public ValidationResult validate(String packages) {
        ValidationResult result = new ValidationResult();

        if (StringUtils.isNullOrEmpty(packages)) {
            return result.addError("Missing build session setting - '" + validatedParameterName + "'.");
        }

        // split drops trailing empty strings, so "a.b," gives one entry, while "a,,b" keeps an
        // empty middle entry that later fails the identifier check; spaces after commas stay in
        // place for the forbidden and too-wide checks.
        String[] splitPackages = packages.split(PACKAGE_SEPARATOR);

        // All three checks run regardless of earlier errors, so one entry can produce several
        // messages.
        result.addErrors(checkPackageIdentifiers(splitPackages));
        result.addErrors(validateAgainstForbiddenPackageNames(splitPackages));
        result.addErrors(validateAgainstTooWidePackageNames(splitPackages));

        return result;
    }

    private List<String> validateAgainstTooWidePackageNames(String[] customerConfiguredPackages) {
        List<String> errors = new ArrayList<>();

        for (String customerConfiguredPackage : customerConfiguredPackages) {
            WildcardPattern wildcardPattern = new WildcardPattern(customerConfiguredPackage);
            for (String toWidePackageSample : TOO_WIDE_PACKAGES) {
                if (wildcardPattern.matches(toWidePackageSample)) {
                    errors.add("Package '" + customerConfiguredPackage + "' is too wide in the '" + validatedParameterName + "'.");
                    // Stops at the first matching sample, so each entry gets at most one too-wide
                    // error.
                    break;
                }
            }
        }

        return errors;
    }

    private List<String> validateAgainstForbiddenPackageNames(String[] packages) {
        List<String> errors = new ArrayList<>();

        // Forbid packages that exactly match one of the forbidden package names
        for (String pkg : packages) {
            for (String forbiddenPackageName : FORBIDDEN_PACKAGES) {
                // The forbidden names are all distinct, so each entry gets at most one forbidden
                // error.
                if (forbiddenPackageName.equals(pkg)) {
                    errors.add("Package '" + pkg + "' is forbidden in the '" + validatedParameterName + "'.");
                }
            }
        }
        return errors;
    }

    private List<String> checkPackageIdentifiers(String[] packages) {
        List<String> errors = new ArrayList<>();

        for (String pkg : packages) {
            // Trimming happens only for the identifier checks.
            String trimmed = pkg.trim();
            checkPackageIdentifier(errors, trimmed);
        }

        return errors;
    }

    // Protected to allow overriding in subclasses
    protected void checkPackageIdentifier(List<String> errors, String trimmedPkg) {
        if (!isValidPackageToken(trimmedPkg)) {
            errors.add("'" +  trimmedPkg + "' is an invalid '" + validatedParameterName + "': it contains illegal character(s).");
        }

        // Needed because split drops the trailing empty piece: "com.foo." splits into "com" and
        // "foo", passes the identifier check, and is caught only here.
        if (endsWithDot(trimmedPkg)) {
            errors.add("'" +  trimmedPkg + "' is an invalid '" + validatedParameterName + "': ends with dot '.'.");
        }
    }

    private boolean isValidPackageToken(String packageToken) {
        // Example: "com.acme.*" gives "com", "acme", "*"; a leading dot or "a..b" yields an empty
        // piece, which fails the identifier check.
        String[] pkgIdentifiers = packageToken.split(ESCAPED_DOT);

        for (String pkgIdentifier : pkgIdentifiers) {
            // A wildcard is not acceptable as an identifier.
            // So we convert it into a character that is acceptable
            // (and then we know the wildcard was in that place).
            String concreteIdentifier = pkgIdentifier.replace(WILDCARD_STAR, ACCEPTABLE_CHARACTER).replace(ONE_CHARACTER_WILDCARD, ACCEPTABLE_CHARACTER);
            if (!identifierValidator.isIdentifier(concreteIdentifier)) {
                return false;
            }
        }
        return true;
    }

    private boolean endsWithDot(String s) {return s.endsWith(DOT);}
}
