/*
 * Encodes a token given on the command line or in a file, and writes the encoded form to a new
 * output file. execute runs a fixed chain: check the arguments, resolve the value, reject an
 * already encoded token, validate the content, encode, and save. Each step signals failure by
 * throwing EncodeTokenProcessingException, which execute catches, prints to the console with the
 * always-print marker, and turns into false. The mode works on the token it is given rather than
 * an existing one, so isTokenRelevant returns false.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.encodetoken;

import io.velradex.onpremise.agents.buildscanner.execmode.ModeExecutor;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.EncodeTokenArguments;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenEncoder;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public class EncodeTokenModeExecutor extends ModeExecutor<EncodeTokenArguments> {

    private static final Logger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public EncodeTokenModeExecutor(EncodeTokenArguments arguments) {
        super(arguments);
    }

    @Override
    public boolean execute() {
        try {
            // This runs first, so readTokenValue sees exactly one of token or tokenFile set.
            validateTokenArguments();
            String providedToken = readTokenValue();
            // The already-encoded check comes before content validation, so an encoded token is
            // rejected with its own message.
            validateAlreadyEncoded(providedToken);
            validateTokenContent(providedToken);
            String encodedToken = encodeToken(providedToken);
            saveTokenToFile(encodedToken);
            return true;
        } catch (EncodeTokenProcessingException encodeTokenProcessingException) {
            CONSOLE_LOG.error(SlMarkers.ALWAYS_PRINT, encodeTokenProcessingException.getMessage());
            return false;
        }
    }

    private void validateAlreadyEncoded(String providedToken) {
        if (TokenEncoder.isEncoded(providedToken)) {
            throw new EncodeTokenProcessingException("Provided token or token in file seems to be already encoded.");
        }
    }

    private void saveTokenToFile(String encodedToken) {
        String outputFile = getArguments().getOutputFile();
        Path outputFilePath = Paths.get(outputFile);

        // An existing file is never overwritten. The check runs before any directory is created,
        // so a refused call leaves the file system untouched.
        if (Files.exists(outputFilePath)) {
            throw new EncodeTokenProcessingException("File already exists: '" + outputFilePath + "'. It cannot be overwritten.");
        }

        try {
            Path parentDir = outputFilePath.getParent();
            // getParent is null for a bare file name such as "token.txt", which is then written
            // relative to the working directory.
            if (parentDir != null) {
                Files.createDirectories(parentDir);
            }

            Files.write(outputFilePath, encodedToken.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
            CONSOLE_LOG.info(SlMarkers.ALWAYS_PRINT, "Encoded token saved to file: " + outputFile);

        } catch (IOException e) {
            // The IOException detail is not included; only the output path reaches the user.
            throw new EncodeTokenProcessingException("Error saving encoded token to file: " + outputFile);
        }
    }

    private String encodeToken(String providedToken) {
        String encodedToken = TokenEncoder.encode(providedToken);
        // The result is checked with the same isEncoded test that rejects input. Output that this
        // test does not recognize is treated as an encoding failure.
        if (TokenEncoder.isEncoded(encodedToken)) {
            return encodedToken;
        }
        throw new EncodeTokenProcessingException("Error occurred during token encoding. ");
    }

    private void validateTokenContent(String providedToken) {
        TokenData tokenData = TokenParser.parseAndValidate(providedToken);
        List<TokenError> tokenErrors = tokenData.getValidationErrors();
        // A single validation error is enough to abort, and the error list's string form is
        // appended to the message.
        if (!tokenErrors.isEmpty())
            throw new EncodeTokenProcessingException("Provided token is not valid. Errors found:" + tokenErrors);
    }

    private String readTokenValue() {
        String token = getArguments().getToken();
        String tokenFile = getArguments().getTokenFile();
        String resolvedValue = ArgumentFileReader.resolve(token, tokenFile);

        // A null result is reported as a file problem when a token file was named, and as a
        // generic failure otherwise.
        if (resolvedValue == null) {
            if (tokenFile != null) {
                throw new EncodeTokenProcessingException("Check if file '" + tokenFile + "' exists and has read permissions.");
            }
            throw new EncodeTokenProcessingException("Could not resolve token value. ");
        }
        return resolvedValue;
    }

    private void validateTokenArguments() {
        String token = getArguments().getToken();
        String tokenFile = getArguments().getTokenFile();
        // Exactly one source is required, so both "neither" and "both" are rejected.
        if (token == null && tokenFile == null) {
            throw new EncodeTokenProcessingException("Neither the token nor the tokenFile argument is provided. Please provide one of them.");
        }
        if (token != null && tokenFile != null) {
            throw new EncodeTokenProcessingException("Both the 'token' and the 'tokenFile' argument are provided. Please provide only one of them.");
        }
    }

    @Override
    public boolean isTokenRelevant() {
        return false;
    }
}
