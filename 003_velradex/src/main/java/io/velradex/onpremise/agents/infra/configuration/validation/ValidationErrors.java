/*
 * Message texts for build session id and token validation errors; the two templates carry a %s
 * placeholder for the list of detected errors.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

public class ValidationErrors {
    public static final String INVALID_DATA_FOR_BSID_CREATION_MESSAGE = "Invalid data, cannot create build session id.";
    /**
     * Describes the case where both create flags are true.
     */
    public static final String AMBIGUOUS_DATA_FOR_BSID_CREATION_MESSAGE = "Ambiguous data: createPRBuildSessionId = true and createBuildSessionId=true, cannot create build session id.";

    public static final String TOKEN_AND_TOKEN_FILE_MISSING_MSG = "both 'token' and 'tokenFile' cannot be null";
    public static final String CREATE_BSID_TRUE_ERRORS_MSG_TEMPLATE =
            "'createBuildSessionId' is true, but the following errors were detected: %s";

    public static final String CREATE_PR_BSID_TRUE_ERRORS_MSG_TEMPLATE =
            "'createPRBuildSessionId' is true, but the following errors were detected: %s";

    /**
     * Describes creation being off with neither an existing build session id nor a lab id given.
     */
    public static final String CREATE_BSID_FALSE_MISSING_BSID_AND_LABID_MSG =
            "'createBuildSessionId' is false, either 'buildSessionId' or 'labId' must be provided";

}
