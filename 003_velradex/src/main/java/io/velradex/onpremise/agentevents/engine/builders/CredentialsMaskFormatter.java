/*
 * Static helpers that hide credential values in command-line arguments and string maps.
 * maskArgValue replaces the text after the first '=' with MASK through maskValue,
 * maskSimpleListArguments also replaces the whole argument that follows a flag whose name looks
 * secret, and maskTokenInMapValues shortens token entries through TokenValueFormatter.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Masks the data that represents credentials for all entities, like machine, packages, etc...
 */

public final class CredentialsMaskFormatter {

    private CredentialsMaskFormatter() {
        // Throwing also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static final String MASK = "";
    public static final String PASSWORD = "password";
    public static final String TOKEN = "token";
    public static final String PROXY = "proxy";
    public static final String USER = "user";
    private static final String ASSIGN = "=";

    public static String maskArgValue(String originalValue) {
        // An argument is masked when its text names a credential or when it starts with none of
        // the JVM prefixes listed in isPotentialSensitive; e.g. -Dfoo=bar becomes -Dfoo= plus
        // MASK, -Djava.home=/x stays as is, while -Djava.proxyHost=h is masked because it contains
        // proxy.
        return (argumentValueMustBeMasked(originalValue) || isPotentialSensitive(originalValue)) ? maskValue(originalValue): originalValue;
    }

    private static boolean argumentValueMustBeMasked(String argumentName) {
        String lowerCase = argumentName.toLowerCase();
        return (lowerCase.contains(PASSWORD) ||
                lowerCase.contains(USER) ||
                lowerCase.contains(TOKEN) ||
                lowerCase.contains(PROXY));
    }

    public static Map<String, String> maskTokenInMapValues(Map<String, String> originalMap) {
        // The caller's map is changed in place and the same instance returned; keys are compared
        // lower-cased, so apiToken matches, and a null key throws.
        for (Map.Entry<String, String> entry : originalMap.entrySet()) {
            String lowerCaseKey = entry.getKey().toLowerCase();
            if (lowerCaseKey.contains(TOKEN)) {
                String replaced = TokenValueFormatter.truncateTokenArgValue(entry.getValue());
                originalMap.put(entry.getKey(), replaced);
            }
        }
        return originalMap;
    }

    /**
     * Checks if the given argument value is potentially sensitive.
     */
    private static boolean isPotentialSensitive(String originalValue) {
        return !originalValue.startsWith("-javaagent:") &&
               !originalValue.startsWith("-Dsl.") &&
               !originalValue.startsWith("-XX:") &&
               !originalValue.startsWith("-Djdk.") &&
               !originalValue.startsWith("-Djava.");
    }


    public static List<String> maskSimpleListArguments(List<String> args) {
        List<String> result = new ArrayList<>(args.size());
        boolean mask = false;
        for (String argv : args) {
            if (mask) {
                result.add(MASK);
                mask = false;
                continue;
            }

            result.add(maskArgValue(argv));

            //if the key was treated as a secret then the next argument, holding its value, is masked in the next iteration.
            mask = argv.startsWith("-") && argumentValueMustBeMasked(argv);
        }

        return result;
    }

    private static String maskValue(String originalValue) {
        // split drops trailing empty strings, so a=b=c gives three parts and becomes a= plus MASK,
        // while a= or text without '=' gives one part and is returned unchanged.
        String[] keyValuePair = originalValue.split(ASSIGN);

        if (keyValuePair.length >= 2) {
            return keyValuePair[0] + ASSIGN + MASK;
        }

        return originalValue;
    }

}
