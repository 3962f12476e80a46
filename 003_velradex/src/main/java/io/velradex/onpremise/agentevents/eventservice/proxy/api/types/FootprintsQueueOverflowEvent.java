/*
 * Reports footprint packets dropped because a queue filled, under the
 * AGENT_FOOTPRINTS_QUEUE_FULL_SUPERUSER code. FootprintsQueueOverflowData accumulates totals
 * through addDroppedPacket, can be copied with clone and reset with clear, and empty or nonEmpty
 * tell whether anything was dropped.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

public class FootprintsQueueOverflowEvent extends AgentDataEvent<FootprintsQueueOverflowEvent.FootprintsQueueOverflowData>
{
    public static AgentEventCode EVENT_CODE = AgentEventCode.AGENT_FOOTPRINTS_QUEUE_FULL_SUPERUSER;
    
    public FootprintsQueueOverflowEvent()
    {
        // Starts with a zeroed data object rather than null, so toString can call data.toString()
        // on an event built this way.
        super(EVENT_CODE, new FootprintsQueueOverflowData());
    }
    
    public FootprintsQueueOverflowEvent(FootprintsQueueOverflowData data)
    {
        super(EVENT_CODE, data);
    }
    
    public FootprintsQueueOverflowEvent(FootprintsQueueOverflowData data, long currentTimeMs)
    {
        super(EVENT_CODE, data, currentTimeMs);
    }
    
    @Override
    public String toString()
    {
        return String.format("AgentEventCode=%s, FootprintsQueueOverflowData=%s", EVENT_CODE, data.toString());
    }
    
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class FootprintsQueueOverflowData
    {
        private int droppedPacketCount;
        private int methodsCount;
        private int lines;
        private int hits;
    
        public void addDroppedPacket(int methodsCount, int lines, int hits)
        {
            this.droppedPacketCount++;
            this.methodsCount += methodsCount;
            this.lines += lines;
            this.hits += hits;
        }
    
        public void clear()
        {
            hits = 0;
            lines = 0;
            methodsCount = 0;
            droppedPacketCount = 0;
        }
    
        public boolean empty()
        {
            // Emptiness is judged by the packet count alone; the other totals are not checked.
            return droppedPacketCount == 0;
        }
    
        public boolean nonEmpty()
        {
            return droppedPacketCount > 0;
        }
    
        @Override
        public FootprintsQueueOverflowData clone()
        {
            // Copies the four int counters into a new object, so later clear or addDroppedPacket
            // calls on the original leave the copy unchanged.
            FootprintsQueueOverflowData cloned = new FootprintsQueueOverflowData(droppedPacketCount, methodsCount, lines, hits);
            return cloned;
        }
    
        @Override
        public String toString()
        {
            return String.format("droppedPacketSize=%s, methods=%s, lines=%s, hits=%s", droppedPacketCount, methodsCount, lines, hits);
        }
    }
}
