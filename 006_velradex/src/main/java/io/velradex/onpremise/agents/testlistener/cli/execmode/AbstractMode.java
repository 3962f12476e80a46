/*
 * Parses and validates the token from the base arguments for every CLI mode and keeps the parsed
 * TokenData for subclasses, which read it through the generated getter. A missing or invalid token
 * is signalled with the unchecked InvalidTokenException.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class AbstractMode {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private TokenData tokenData;

    /**
     * An empty or invalid token prints to the console and throws; any other exception, such as one
     * raised while parsing, is printed and swallowed, and tokenData keeps its previous value.
     */
    protected void validateToken() {
        try {
            String tokenValue = getBaseArguments().getToken();
            if(StringUtils.isNullOrEmpty(tokenValue)) {
                CONSOLE_LOG.error("Token is not defined");
                throw new InvalidTokenException("Token is not defined");
            }
            tokenData = TokenParser.parseAndValidate(tokenValue);

            List<TokenError> tokenErrors = tokenData.getValidationErrors();

            if (tokenErrors.size() > 0) {
                CONSOLE_LOG.error("Invalid token. The token contains the following errors:");
                for (TokenError err : tokenErrors) {
                    CONSOLE_LOG.error(err.toString());
                }
                throw new InvalidTokenException("Invalid token; errors:" + tokenErrors);
            }
        } catch (Exception e) {
           // Without this rethrow, the surrounding catch would swallow the token errors raised
           // above.
           if(e instanceof InvalidTokenException) {
               throw e;
           }
            CONSOLE_LOG.error("Failed to use the specified token. Error:", e);
        }
    }

    public abstract BaseArguments getBaseArguments();

    public abstract void execute();

    protected abstract String getCommandName();

    /**
     * Unchecked, so it passes up to execute without throws declarations and is caught separately
     * there.
     */
    public static class InvalidTokenException extends RuntimeException {
        public InvalidTokenException(String message) {
            super(message);
        }
    }
}
