/*
 * Maps a batch of buffered footprint requests into execution-and-packet pairs, using the
 * configuration the sender was built with. Then it passes each pair in turn to the service proxy.
 * Send failures are only logged, and the loop goes on, so one failed execution does not hold back
 * the others in the batch.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsServiceProxyHandler;

import java.util.List;

/**
 * Turns buffered footprint requests into one packet per execution and posts each packet.
 */
public class FootprintSender {

    private static final Logger LOG = LogFactory.getLogger(FootprintSender.class);

    private final ConfigurationData configurationData;
    private final FootprintsMapper footprintsMapper;
    private final FootprintsServiceProxyHandler footprintsServiceProxyHandler;

    public FootprintSender(ConfigurationData configurationData, FootprintsMapper footprintsMapper,
                           FootprintsServiceProxyHandler footprintsServiceProxyHandler) {
        this.configurationData = configurationData;
        this.footprintsMapper = footprintsMapper;
        this.footprintsServiceProxyHandler = footprintsServiceProxyHandler;
    }

    /**
     * A packet that fails to send is reported by the proxy and not retried here.
     */
    public void send(List<AddFootprintsRequest> footprintsRequests) {
        // Grouping by execution is done by the mapper; an empty request list gives no packets and
        // no sends.
        List<FootprintsSendDispatcher.ExecutionAndPacket> packets = footprintsMapper.toExecutionAndPacketList(footprintsRequests, configurationData);
        for (FootprintsSendDispatcher.ExecutionAndPacket packet : packets) {
            // A false result from the proxy means that packet was not delivered; it is logged and
            // dropped here.
            if (!footprintsServiceProxyHandler.sendFootprints(packet.getExecution(), packet.getFootprintsPacket())) {
                LOG.warn("Failed to send footprints of execution '{}'", packet.getExecution());
            }
        }
    }
}
