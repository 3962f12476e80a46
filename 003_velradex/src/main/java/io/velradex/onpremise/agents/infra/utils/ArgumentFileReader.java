/*
 * Resolves a setting that can be given either directly or as a path to a file holding it, and
 * prefers the direct value. resolve returns the text as found. resolveToken also decodes the value
 * when TokenEncoder reports it as encoded. File problems are reported to both the log and the
 * console and yield null rather than an exception.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenEncoder;

import java.nio.file.Files;
import java.nio.file.Paths;

import io.velradex.dependencies.org.slf4j.Logger;

public final class ArgumentFileReader {

    private static final Logger LOG = LogFactory.getLogger(ArgumentFileReader.class);
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public static String resolve(String argument, String fileArgument) {
        if(!StringUtils.isNullOrEmpty(argument)) {
            return argument;
        } else if (!StringUtils.isNullOrEmpty(fileArgument)) {
           return tryGetValueFromFile(fileArgument);
        }

        return null;
    }

    public static String resolveToken(String token, String tokenFile) {
        String resolvedToken =
                !StringUtils.isNullOrEmpty(token) ? token :
                        !StringUtils.isNullOrEmpty(tokenFile) ? tryGetValueFromFile(tokenFile) : null;

        // An empty file, a missing file and a failed read all end here as null, before any
        // decoding is tried.
        if (StringUtils.isNullOrEmpty(resolvedToken))
            return null;

        // A value that looks encoded but fails to decode gives null, not the raw value.
        return TokenEncoder.isEncoded(resolvedToken) ? TokenEncoder.decode(resolvedToken).orElse(null) : resolvedToken;
    }

    private static String tryGetValueFromFile(String argumentFile){
        try {
            if(Files.exists(Paths.get(argumentFile))) {
                String tokenFromFile = TextFileUtils.getContent(argumentFile);
                // An empty file is logged but its content is still returned, so resolve can return
                // an empty string.
                if(StringUtils.isNullOrEmpty(tokenFromFile)) {
                    logError("Content of the file is empty. File: " + argumentFile);
                }

                return tokenFromFile;
            } else {
                logError("The provided file '" + argumentFile + "' does not exists.");
            }
        } catch (Exception e) {
            logError("Failed to get content of file '" + argumentFile + "'. Error: " + e.getMessage());
        }
        return null;
    }

    private static void logError(String msg) {
        LOG.error(msg);
        CONSOLE_LOG.error(msg);
    }

    private ArgumentFileReader(){
        // This class is static utility and it should have no instances.
    }
}
