/*
 * Cleans up a local variable's generic signature by checking it against three hard-coded bad
 * patterns in a fixed order, then rewriting it or dropping it. Only the first pattern that matches
 * is handled, so a signature holding both "++" and "<+*>" loses only the "++". Any change is
 * logged as a warning with the class, method and descriptor values passed to the all-args
 * constructor in field order.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * Some Java compilers generate invalid signatures for local variables. This class replaces the known invalid
 * patterns with valid ones, or drops the signature entirely.
 * */
@AllArgsConstructor
public class LocalVarSignatureNormalizer {
    private static final Logger LOG = LogFactory.getLogger(LocalVarSignatureNormalizer.class);

    protected static final String INVALID_LAMBDA_ARG_PATTERN = "!*";
    protected static final String INVALID_LAMBDA_GENERIC_ARG_PATTERN_1 = "++";
    protected static final String LAMBDA_GENERIC_ARG_PATTERN_FIX_1 = "+";
    protected static final String INVALID_LAMBDA_GENERIC_ARG_PATTERN_2 = "<+*>";
    protected static final String LAMBDA_GENERIC_ARG_PATTERN_FIX_2 = "";

    private String className;
    private String methodName;
    private String methodDesc;
    private String descriptor;
    private String signature;


    public String normalize() {
        if (signature == null) {
            return null;
        }

        String modifiedSignature = signature;
        // Matches only when the whole signature equals the pattern; a signature that merely
        // contains "!*" passes through unchanged. In that case the result is null, which drops the
        // signature entirely.
        if (modifiedSignature.equals(INVALID_LAMBDA_ARG_PATTERN)) {
            modifiedSignature = null;
            logInvalidLocalVarSignature(modifiedSignature, INVALID_LAMBDA_ARG_PATTERN);
        } else if (modifiedSignature.contains(INVALID_LAMBDA_GENERIC_ARG_PATTERN_1)) {
            // String.replace swaps every non-overlapping occurrence, scanning left to right, so
            // "++" becomes "+" but "+++" becomes "++".
            modifiedSignature = modifiedSignature.replace(INVALID_LAMBDA_GENERIC_ARG_PATTERN_1, LAMBDA_GENERIC_ARG_PATTERN_FIX_1);
            logInvalidLocalVarSignature(modifiedSignature, INVALID_LAMBDA_GENERIC_ARG_PATTERN_1);
        } else if (modifiedSignature.contains(INVALID_LAMBDA_GENERIC_ARG_PATTERN_2)) {
            // Removes every "<+*>" occurrence outright, leaving the enclosing type without that
            // argument list.
            modifiedSignature = modifiedSignature.replace(INVALID_LAMBDA_GENERIC_ARG_PATTERN_2, LAMBDA_GENERIC_ARG_PATTERN_FIX_2);
            logInvalidLocalVarSignature(modifiedSignature, INVALID_LAMBDA_GENERIC_ARG_PATTERN_2);
        }

        return modifiedSignature;
    }

    /**
     * Logs the untouched original from the signature field next to the rewritten value, which may
     * be null.
     */
    private void logInvalidLocalVarSignature(String modifiedSignature, String invalidPattern) {
        LOG.warn("illegal pattern '{}' was detected in local var signature'{}' --> the signature was changed to:'{}'." +
                        " More details: class:'{}', method:'{}', method desc:'{}', var descriptor:'{}'",
                    invalidPattern,
                    signature,
                    modifiedSignature,
                    className,
                    methodName,
                    methodDesc, // desc of the method - eg: (I)Ljava/lang/String;
                    descriptor // descriptor of this var - eg: Ljava/lang/String;
        );
    }
}
