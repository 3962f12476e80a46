/*
 * Lists every reason TokenParser can reject a token, each with its user-facing text; claim names
 * come from TokenParser's constants, so the messages follow them.
 */
package io.velradex.onpremise.agents.infra.token;

/**
 * A reason why a token cannot be used; its text is what users see.
 */
public enum TokenError {

    EMPTY_TOKEN("The token is empty"),
    MALFORMED_TOKEN("The token is malformed: expected three parts separated by '.'"),
    INVALID_HEADER("The token header is not base64url-encoded JSON"),
    INVALID_PAYLOAD("The token payload is not base64url-encoded JSON"),
    MISSING_SERVER("The token has no '" + TokenParser.SERVER_CLAIM + "' claim"),
    INVALID_SERVER("The token's '" + TokenParser.SERVER_CLAIM + "' claim is not an http(s) URL"),
    MISSING_CUSTOMER_ID("The token has no '" + TokenParser.CUSTOMER_ID_CLAIM + "' claim");

    private final String message;

    TokenError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returning the message makes a list of errors, as TokenData prints it, read as the texts and
     * not the constant names.
     */
    @Override
    public String toString() {
        return message;
    }
}
