package io.velradex.onpremise.agents.infra.git.configuration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The source-control settings as given (command line, properties): provider, provider version, base
 * url of the repository and the SCM type; each may be null.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ScmSettings {
    /**
     * Raw text as given; ScmInputValidator turns gitProvider and type into enum values.
     */
    private String gitProvider;
    private String version;
    private String baseUrl;
    private String type;
}
