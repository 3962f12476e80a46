/*
 * Preset form of the default-file search that always looks for the token file named by Constants.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.constants.Constants;

/**
 * Finds the default token file (sltoken.txt).
 */
public class TokenFileResolveProcedure extends DefaultFileResolveProcedure {

    public TokenFileResolveProcedure() {
        super(Constants.DEFAULT_TOKEN_FILE_NAME_WITH_EXTENSION);
    }
}
