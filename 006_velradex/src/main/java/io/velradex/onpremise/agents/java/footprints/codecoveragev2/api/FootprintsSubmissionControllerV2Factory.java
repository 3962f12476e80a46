/*
 * Builds a FootprintsSubmissionControllerV2 from the configuration data. The controller gets a new
 * empty buffer and a FootprintSender that uses a FootprintsMapper and a
 * FootprintsServiceProxyHandler. Its submission settings take the buffer threshold and send
 * interval from the configuration's footprints settings.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import lombok.experimental.UtilityClass;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintSubmissionSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBufferV2;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsServiceProxyHandler;

@UtilityClass
public class FootprintsSubmissionControllerV2Factory {


    public static FootprintsSubmissionControllerV2 createFootprintSubmissionControllerV2(ConfigurationData configurationData,
                                                                                        AgentInternalEventsNotifier agentInternalEventsNotifier) {
        // Each call creates a new buffer, so controllers built by separate calls never share
        // buffered footprints.
        FootprintsBufferV2 footprintsBufferV2 = new FootprintsBufferV2();
        // The same configuration data is given to both the sender and the proxy handler.
        FootprintSender footprintSender = new FootprintSender(configurationData, new FootprintsMapper(), new FootprintsServiceProxyHandler(configurationData));

        // Only the threshold and the send interval are copied here; later changes arrive through
        // updateConfiguration.
        FootprintSubmissionSettings footprintSubmissionSettings = new FootprintSubmissionSettings(
                configurationData.getFootprintsSettings().getFootprintsBufferThresholdBytes(),
                configurationData.getFootprintsSettings().getFootprintsSendIntervalMS()
        );

        return new FootprintsSubmissionControllerV2(footprintsBufferV2, footprintSender, footprintSubmissionSettings, agentInternalEventsNotifier);
    }
}
