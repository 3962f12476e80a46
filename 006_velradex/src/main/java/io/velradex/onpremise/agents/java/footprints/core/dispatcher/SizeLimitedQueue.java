package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher.ExecutionAndPacket;
import lombok.Getter;

import java.util.LinkedList;

/**
 * FIFO queue of footprint packets bounded by their estimated size in bytes: a packet that would
 * take the queue past its threshold is refused.
 */
public class SizeLimitedQueue {

    private static final long BYTES_IN_MB = 1024 * 1024;

    private final LinkedList<ExecutionAndPacket> packets = new LinkedList<>();
    @Getter
    private final QueueSizeMeter queueSizeMeter;

    public SizeLimitedQueue(int thresholdBytes) {
        this.queueSizeMeter = new QueueSizeMeter(thresholdBytes);
    }

    public synchronized boolean addPacket(ExecutionAndPacket packet) {
        int packetSize = QueueSizeMeter.sizeOf(packet);
        // A packet is refused whenever its estimated size is more than the space the meter reports
        // as left. Nothing is evicted to make room, and the packet is never partly queued.
        if (packetSize > queueSizeMeter.availableSize()) {
            return false;
        }
        // The packet is appended before the meter grows. Both happen under the same lock, so other
        // callers never see the list and the size disagree.
        packets.addLast(packet);
        queueSizeMeter.increaseSize(packetSize);
        return true;
    }

    /**
     * @return the oldest packet, or null when the queue is empty.
     */
    public synchronized ExecutionAndPacket poll() {
        ExecutionAndPacket packet = packets.pollFirst();
        if (packet != null) {
            // Only a packet that was actually removed lowers the meter, so polling an empty queue
            // leaves the size as it is.
            queueSizeMeter.decreaseBy(packet);
        }
        return packet;
    }

    public synchronized boolean isEmpty() {
        return packets.isEmpty();
    }

    /**
     * Takes the new threshold; packets already queued stay.
     */
    public synchronized void onConfigurationChanged(ConfigurationData configuration) {
        // Only later calls to addPacket see the new threshold. Packets already queued are not
        // checked against it.
        queueSizeMeter.setMaxSize(configuration.getFootprintsSettings().getFootprintsQueueThresholdBytes());
    }

    public String toStringPacketInfo(FootprintsPacket packet) {
        if (packet == null) {
            return "null";
        }
        return String.format("(methods=%s, lines=%s, executions=%s, moduleName=%s)",
                packet.getMethods().size(), packet.getLines().size(), packet.getExecutions().size(), packet.getModuleName());
    }

    public String toStringMemoryValue(long bytes) {
        // For example, 1572864 bytes / 1048576 = 1.50MB.
        return String.format("%.2fMB", (double) bytes / BYTES_IN_MB);
    }
}
