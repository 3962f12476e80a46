package io.velradex.onpremise.agents.infra.token;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;

/**
 * What a token holds: the server URL the agents send to and the customer id. A token is valid
 * when it was read without errors; a new, empty TokenData is not valid.
 */
@Data
public class TokenData {

    private String server;
    private String customerId;
    /**
     * Starts empty and not null; each parse adds its own errors.
     */
    private List<TokenError> validationErrors = new ArrayList<>();

    public boolean isValid() {
        // Having no errors is not enough: a new TokenData has none and is still invalid.
        return validationErrors.isEmpty() && server != null && customerId != null;
    }

    public void addValidationError(TokenError error) {
        validationErrors.add(error);
    }

    public String toStringErrors() {
        if (validationErrors.isEmpty()) {
            // A valid token gives an empty string; an unfilled one with no errors gives "no token
            // data".
            return isValid() ? "" : "no token data";
        }
        // The user-facing messages, joined as "first; second".
        return validationErrors.stream().map(TokenError::getMessage).collect(Collectors.joining("; "));
    }

    @Override
    public String toString() {
        return String.format("TokenData {server=%s, customerId=%s, validationErrors=%s}", server, customerId, validationErrors);
    }
}
