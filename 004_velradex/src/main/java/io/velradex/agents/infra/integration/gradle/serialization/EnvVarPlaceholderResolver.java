package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves environment variable placeholders of the form ${env:ENVIRONMENT_VARIABLE}
 */
public class EnvVarPlaceholderResolver {

    /** Singleton instance to use. */
    public static final EnvVarPlaceholderResolver ENVIRONMENT_VARIABLE_RESOLVER = new EnvVarPlaceholderResolver();
    /**
     * The group is reluctant, so each placeholder ends at its own first closing brace and
     * "${env:A}${env:B}" yields two names, A and B.
     */
    private static final String PLACEHOLDER_REGEX = "\\$\\{env:(.*?)\\}";
    private static final Pattern INTERPOLATION_PATTERN = Pattern.compile(PLACEHOLDER_REGEX);
    /**
     * Escaped for use as a regex replacement string: the backslashes keep the dollar sign and
     * braces literal when passed to replaceFirst.
     */
    private final String getenvTemplate = "\\$\\{System.getenv(\"%s\")\\}";

    /**
     * Resolves any found environment variable placeholder expressions in the format ${env:ENVIRONMENT_VARIABLE} to
     * a format whose evaluation is supported in the context of a Gradle build script as follows:
     * ${env:ENVIRONMENT_VARIABLE} becomes: ${System.getenv("ENVIRONMENT_VARIABLE")}
     *
     * @param text The input text to resolve.
     * @return A resolved String.
     * @throws IllegalArgumentException if a placeholder expression is empty.
     */
    public String resolve(String text) {
        // Names are collected in order of appearance, and duplicates are kept so each occurrence
        // is replaced once.
        ArrayList<String> envVars = extractEnvVariableNames(text);
        // With no placeholders the input instance is returned unchanged.
        if (envVars.isEmpty()) {
            return text;
        }
        return substituteEnvVariableValues(text, envVars);
    }

    private ArrayList<String> extractEnvVariableNames(String text) {
        Matcher matcher = INTERPOLATION_PATTERN.matcher(text);
        ArrayList<String> envVars = new ArrayList<>();
        while (matcher.find()) {
            String envVarName = matcher.group(1);

            // "${env:}" matches with an empty group and is rejected here, before any substitution
            // happens.
            if (StringUtils.isNullOrEmpty(envVarName)) {
                throw new IllegalArgumentException(
                      String.format("There is an empty environment variable placeholder in '%s' at char %d", text, matcher.start()));
            }
            envVars.add(envVarName);
        }
        return envVars;
    }

    private String substituteEnvVariableValues(String text, ArrayList<String> envVars) {
        String result = text;
        for (String envVarName : envVars) {
            // A fresh matcher is needed on every pass because the previous replacement produced a
            // new string; replaceFirst then hits the leftmost remaining placeholder, which matches
            // the list order.
            Matcher matcher = INTERPOLATION_PATTERN.matcher(result);

            // For example, envVarName HOME gives the replacement ${System.getenv("HOME")}.
            String value = String.format(getenvTemplate, envVarName);
            result = matcher.replaceFirst(value);
        }
        return result;
    }

}
