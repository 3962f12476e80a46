/*
 * Checks one local variable's generic signature against three fixed malformed patterns and returns
 * a repaired copy, logging a warning whenever a rule fires. The class, method and descriptor
 * fields only supply context for that warning; the signature alone decides the result. Only the
 * first matching rule applies, tried in this order: an exact !* match, then ++, then <+*>.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.AllArgsConstructor;

/**
 * Repairs known malformed generic signatures of local variables.
 */
@AllArgsConstructor
public class LocalVarSignatureNormalizer
{
    private static final Logger LOG = LogFactory.getLogger(LocalVarSignatureNormalizer.class);

    protected static final String INVALID_LAMBDA_ARG_PATTERN = "!*";

    protected static final String INVALID_LAMBDA_GENERIC_ARG_PATTERN_1 = "++";
    protected static final String LAMBDA_GENERIC_ARG_PATTERN_FIX_1 = "+";

    protected static final String INVALID_LAMBDA_GENERIC_ARG_PATTERN_2 = "<+*>";
    protected static final String LAMBDA_GENERIC_ARG_PATTERN_FIX_2 = "";


    /**
     * Context of the variable, set through the all-arguments constructor and read only when the
     * warning text is built.
     */
    private String className;
    private String methodName;
    private String methodDesc;
    private String descriptor;

    private String signature;

    /**
     * @return the repaired signature, or null if there is none or it is invalid as a whole
     */
    public String normalize()
    {
        if(signature == null)
        {
            return null;
        }

        String modifiedSignature = signature;

        // Exact match only; a signature that merely contains !* falls through to the other rules.
        if(modifiedSignature.equals(INVALID_LAMBDA_ARG_PATTERN))
        {
            //a signature consisting only of '!*' is dropped
            modifiedSignature = null;
            // Logs after nulling, so the warning reports the new signature as null.
            logInvalidLocalVarSignature(modifiedSignature, INVALID_LAMBDA_ARG_PATTERN);
        }
        else if(modifiedSignature.contains(INVALID_LAMBDA_GENERIC_ARG_PATTERN_1))
        {
            // Collapses each doubled plus, e.g. List<++TT;>; becomes List<+TT;>;.
            modifiedSignature = modifiedSignature.replace(INVALID_LAMBDA_GENERIC_ARG_PATTERN_1, LAMBDA_GENERIC_ARG_PATTERN_FIX_1);
            logInvalidLocalVarSignature(modifiedSignature, INVALID_LAMBDA_GENERIC_ARG_PATTERN_1);
        }
        else if(modifiedSignature.contains(INVALID_LAMBDA_GENERIC_ARG_PATTERN_2))
        {
            // Deletes the whole type-argument list, e.g. La/Foo<+*>; becomes La/Foo;.
            modifiedSignature = modifiedSignature.replace(INVALID_LAMBDA_GENERIC_ARG_PATTERN_2, LAMBDA_GENERIC_ARG_PATTERN_FIX_2);
            logInvalidLocalVarSignature(modifiedSignature, INVALID_LAMBDA_GENERIC_ARG_PATTERN_2);
        }

        return modifiedSignature;
    }


    private void logInvalidLocalVarSignature(String modifiedSignature, String invalidPattern)
    {
        LOG.warn("illegal pattern '{}' was detected in local var signature'{}' --> the signature was changed to:'{}'. More details: class:'{}', method:'{}', method desc:'{}', var descriptor:'{}'",
                invalidPattern, signature, modifiedSignature, className, methodName, methodDesc, descriptor);
    }
}
