/*
 * Base for the agent's run modes: each subclass implements execute, returning a success flag, and
 * shares the message helper and argument-file resolver passed to the constructor. isValidToken
 * runs a TokenValidator over parsed token data, prints a header plus one line per ValidationError,
 * and returns false when any error is found, true otherwise.
 */
package io.velradex.javaBuildAgent.execute;

import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.TokenValidator;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.entities.TokenData;
import io.velradex.onpremise.agents.commons.entities.ValidationError;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;

import java.util.List;

public abstract class AbstractMode {

    protected UserMessageHelper userMessageHelper;
    protected ArgumentFileResolver argumentFileResolver;

    public AbstractMode(UserMessageHelper userMessageHelper, ArgumentFileResolver argumentFileResolver) {
        this.userMessageHelper = userMessageHelper;
        this.argumentFileResolver = argumentFileResolver;
    }

    public abstract boolean execute();

    protected boolean isValidToken(TokenData tokenData) {
        StringUtils stringUtils = new StringUtils();
        TokenValidator tokenValidator = new TokenValidator(stringUtils);
        List<ValidationError> validationErrors = tokenValidator.validate(tokenData);
        // An empty error list is the only passing case; a fresh validator is built on each call,
        // so no state carries between checks.
        if (validationErrors.size() > 0) {
            userMessageHelper.printError("Invalid token. The token contains the following errors:");
            for (ValidationError validationError : validationErrors) {
                userMessageHelper.printError("Field: '" + validationError.getName() + "', Error: '" + validationError.getProblem() + "'.");
            }
            return false;
        }
        return true;
    }


}
