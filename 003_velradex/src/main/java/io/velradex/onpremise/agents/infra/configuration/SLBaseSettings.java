package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Getter;

/**
 * Base of the agents' start-up settings: holds the token once it was found valid.
 */
public abstract class SLBaseSettings {

    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    @Getter
    private String token;

    @Getter
    private TokenData tokenData;

    /**
     * Parses and validates the token; keeps it and returns true only if it is valid, otherwise
     * reports why on the console.
     */
    protected boolean applyTokenDataIfValid(String tokenValue) {
        // Null or empty is reported without calling the parser.
        if (StringUtils.isNullOrEmpty(tokenValue)) {
            CONSOLE_LOG.error("Token is missing.");
            return false;
        }

        TokenData parsed = TokenParser.parseAndValidate(tokenValue);
        if (!parsed.isValid()) {
            CONSOLE_LOG.error("Invalid token: {}", parsed.toStringErrors());
            return false;
        }

        // Both fields change only after validation passes, so a failed call keeps any earlier
        // valid token and its data.
        this.token = tokenValue;
        this.tokenData = parsed;
        return true;
    }
}
