/*
 * Holds four connection values as final strings and exposes them to SLAgentConfiguration as named
 * simple properties through createPropConverters.
 */
package io.velradex.onpremise.agents.ftv.config.model;

import io.velradex.onpremise.agents.infra.configuration.SLAgentConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Lombok generates the constructor with parameters in field declaration order; since all four are
 * Strings, reordering the fields would silently swap the values FtvAgentConfigurationCreator
 * passes.
 */
@AllArgsConstructor
public class FtvAgentConfiguration extends SLAgentConfiguration {

    @Getter
    final String token;

    @Getter
    final String buildSessionId;

    @Getter
    final String server;

    @Getter
    final String proxy;

    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("token", token);
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("proxy", proxy);

        return propConverts;
    }
}
