/*
 * Accumulates size counts from packets dropped when the footprints send queue overflows, and on
 * reset reports a copy of the totals to CockpitNotifier before clearing them.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.FootprintsQueueOverflowEvent;

public class FootprintsQueueOverflowMonitor {

    private FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowData = new FootprintsQueueOverflowEvent.FootprintsQueueOverflowData();

    public void addDroppedPacket(FootprintsSendDispatcher.ExecutionAndPacket dropped) {
        // Records only the method, line and execution list sizes of the dropped packet.
        overflowData.addDroppedPacket(dropped.getFootprintsPacket().getMethods().size(),
                dropped.getFootprintsPacket().getLines().size(),
                dropped.getFootprintsPacket().getExecutions().size()
        );
    }

    public void reset() {
        // Nothing is sent when no drops were recorded since the last reset.
        if(overflowData.nonEmpty()) {
            // A copy goes to the notifier so clearing the live data afterwards cannot empty what
            // was reported.
            FootprintsQueueOverflowEvent.FootprintsQueueOverflowData overflowDataCloned = overflowData.clone();
            CockpitNotifier.notifyQueueFull(overflowDataCloned);

            //After notifying
            overflowData.clear();
        }
    }

    /** if this monitor is empty it has nothing to notify */
    public boolean empty() {
        return overflowData.empty();
    }

}
