/*
 * Base for every mode executor: it keeps the arguments and the token data parsed for them, and
 * leaves execute to subclasses, which can also override isTokenRelevant. searchAndExtractTokenData
 * fills in a missing token from defaults, writes the raw token back into the arguments and stores
 * the parsed result in the tokenData field that subclasses read.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;

import static io.velradex.onpremise.agents.infra.token.TokenParser.parseAndValidate;
import static io.velradex.onpremise.agents.infra.utils.ArgumentFileReader.resolveToken;
import static io.velradex.onpremise.agents.infra.utils.StringUtils.isNullOrEmpty;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public abstract class ModeExecutor<T extends ExecModeArguments> {
	
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();  

	private TokenData tokenData;
	private T arguments;
	
    protected ModeExecutor(T arguments) {
        this.arguments = arguments;
    }
    
    public TokenData searchAndExtractTokenData(ExecModeArguments args) {
		// Defaults are looked up only when neither a token nor a token file was given; the system
		// property, if set, and a default file path may both be applied.
		if (isNullOrEmpty(args.getToken()) && isNullOrEmpty(args.getTokenFile())) {
			trySetDefaultToken(args);
		}
		String rawToken = resolveToken(args.getToken(), args.getTokenFile());
		// Stores the resolved token back so later readers of args.getToken see the same value.
		if (isNullOrEmpty(args.getToken())) {
			args.setToken(rawToken);
		}

		tokenData = parseAndValidate(rawToken);
		// An invalid token is only logged; it is still stored and returned, so the caller has to
		// check isValid.
		if (!tokenData.isValid()) {
			printTokenErrors(tokenData);
		}
		return tokenData;
	}
    
	public void trySetDefaultToken(ExecModeArguments args) {
		if (!isNullOrEmpty(System.getProperty("sl.token"))) {
			args.setToken(System.getProperty("sl.token"));
			CONSOLE_LOG.info("Using token from system property");
		}
		if (isNullOrEmpty(args.getTokenFile())) {
			DefaultFileResolver defaultFileResolver = new DefaultFileResolver();
			String defaultTokenFile = defaultFileResolver.resolveToken(null);
			args.setTokenFile(defaultTokenFile);
		}
	}

	public void printTokenErrors(TokenData tokenData) {
    	CONSOLE_LOG.error("Invalid token: {}", tokenData.toStringErrors());
    }

    public abstract boolean execute();

    public boolean isTokenRelevant() {
        return true;
    }

}
