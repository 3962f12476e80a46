/*
 * Chooses the request builder by the enableResolvingWithoutHash flag: when set it returns the v3
 * builder, otherwise the v1 builder, passing both the same five arguments.
 */
package io.velradex.javaBuildAgent.services;

import io.velradex.javaBuildAgent.entity.ConfigurationInfo;
import io.velradex.javaBuildAgent.entity.ScanModeArguments;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;

import java.util.Map;

public class RequestBuilderFactory {

    public IMappingRequestBuilder create(ILogFactory logFactory,
                                         Map<String, ClassSignature> classNameToSignatures,
                                         ScanModeArguments scanArguments,
                                         ConfigurationInfo configurationInfo,
                                         UserMessageHelper userMessageHelper) {
        // SubmitBuildMappingClient reads this same flag to pick its v3 endpoint, so when a token
        // is configured the request format and the endpoint agree.
        if(configurationInfo.isEnableResolvingWithoutHash()) {
            return new MappingRequestBuilderV3(logFactory, classNameToSignatures, scanArguments, configurationInfo, userMessageHelper);
        } else {
            return new MappingRequestBuilderV1( logFactory, classNameToSignatures, scanArguments, configurationInfo, userMessageHelper);
        }
    }
}
