package io.velradex.onpremise.agents.testlistener.cli.args;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Arguments shared by every command: the token (or its file), the proxy and the application name.
 */
@Data
@AllArgsConstructor
public class BaseArguments {
    private String token;
    private String tokenFile;
    private String proxy;
    private String appName;
}
