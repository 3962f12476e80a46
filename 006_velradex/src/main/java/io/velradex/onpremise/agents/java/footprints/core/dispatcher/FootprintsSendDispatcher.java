/*
 * Buffers footprint packets in a byte-limited queue and hands them to
 * FootprintsServiceProxyHandler for upload. Packets reach the queue through enqueuePacket, which
 * also starts SendTask; the scheduled task then calls sendRequest, which sends one packet per run
 * and restarts itself while packets remain. enqueueAndSendAll and onShutdown instead send on the
 * calling thread and drain the whole queue. The configuration's sendFootprints switch is checked
 * before enqueueing, and a volatile flag keeps the "sending disabled" notification to one per
 * stretch of dropped packets.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.InputArgs;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.NoInputHttpRequestTask;
import io.velradex.onpremise.agents.infra.utils.threads.httptask.NoInputScheduledHttpRequestSender;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class FootprintsSendDispatcher implements NoInputScheduledHttpRequestSender {

    private static Logger LOG = LogFactory.getLogger(FootprintsSendDispatcher.class);

    /**
     * Replaced by onConfigurationChanged, so later enqueue calls see the new sendFootprints value.
     */
    private ConfigurationData configuration;

    private SendTask sendTask;

    private FootprintsServiceProxyHandler fpsServiceProxy;

    /**
     * Capacity comes from footprintsQueueThresholdBytes; addPacket returns false when a packet
     * does not fit.
     */
    private SizeLimitedQueue queue;

    /**
     * Set after the first disabled-sending notification and cleared once a packet gets past the
     * disable check, so only the first drop of each stretch notifies.
     */
    private volatile boolean footprintsDropConfigurationNotified = false;

    private FootprintsQueueOverflowMonitor overflowMonitor = new FootprintsQueueOverflowMonitor();

    public FootprintsSendDispatcher(ConfigurationData configuration) {
        this(configuration,
                new FootprintsServiceProxyHandler(configuration),
                new SizeLimitedQueue(configuration.getFootprintsSettings().getFootprintsQueueThresholdBytes()));
        // The task needs a reference to this dispatcher, which cannot be passed as an argument
        // inside the this(...) call, so it is built afterwards.
        sendTask = new SendTask(this);
    }

    /**
     * Same wiring as the public constructor, but with a caller-supplied proxy, queue and task wait
     * interval in milliseconds.
     */
    protected FootprintsSendDispatcher(ConfigurationData configuration,
                                       FootprintsServiceProxyHandler ftpsServiceProxy,
                                       SizeLimitedQueue queue,
                                       int sendAwaitIntervalMillis) {
        this(configuration, ftpsServiceProxy, queue);
        this.sendTask = new SendTask(this, sendAwaitIntervalMillis);
    }

    private FootprintsSendDispatcher(ConfigurationData configuration,
                                     FootprintsServiceProxyHandler fpsServiceProxy,
                                     SizeLimitedQueue queue) {
        this.configuration = configuration;
        this.fpsServiceProxy = fpsServiceProxy;
        this.queue = queue;
    }



    /**
     * Drains the queue on the calling thread; a failed send is not put back, unlike in
     * sendRequest.
     */
    private void sendAll(FootprintsBuffer.FootprintsHandling footprintsHandling) {
        LOG.info("Sending all packets in queue in this thread...");
        while (!queue.isEmpty()) {
            ExecutionAndPacket executionPacket = queue.poll();
            LOG.info("Sending a packet from the queue ...");
            fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());
        }
        // Other handling modes leave the overflow monitor's drop record in place.
        if(footprintsHandling == FootprintsBuffer.FootprintsHandling.flushOnShutdown) {
            //we reset the queue overflow only when we do flushing on shutdown.
            overflowMonitor.reset();
        }

    }

    synchronized public void enqueuePacket(ExecutionAndPacket packet) {
        if (tryHandleSendFootprintsDisable(packet)) {
            return;
        }
        // A successful add restarts the task and clears the overflow record; a rejected packet is
        // logged with queue and memory figures and counted as dropped.
        if(queue.addPacket(packet)){
            sendTask.start();
            //reset the overflow monitor
            overflowMonitor.reset();
        }else {
            String logMessage = String.format("Agent dropped footprints because of queue overflow. This may cause data loss and incorrect coverage. Status:" +
                            " queue used size %s, available size %s, dropped packet size %s, packet metadata %s, free memory:%s, total memory:%s",
                    queue.getQueueSizeMeter().getTotalBytes(),
                    queue.getQueueSizeMeter().availableSize(),
                    QueueSizeMeter.sizeOf(packet),
                    queue.toStringPacketInfo(packet.getFootprintsPacket()),
                    queue.toStringMemoryValue(Runtime.getRuntime().freeMemory()),
                    queue.toStringMemoryValue(Runtime.getRuntime().totalMemory())
            );
            LOG.info(logMessage);
            overflowMonitor.addDroppedPacket(packet);
        }

        // Reached only when sending is enabled, so the next disabled period sends a fresh
        // notification.
        footprintsDropConfigurationNotified = false;
    }

    public void onShutdown(){
        LOG.info("Sending all packets in queue on shutdown");
        sendAll(FootprintsBuffer.FootprintsHandling.flushOnShutdown);
    }

    /**
     * The given packet is sent first and skips the queue, then everything already queued follows.
     */
    synchronized public void enqueueAndSendAll(FootprintsBuffer.FootprintsHandling footprintsHandling, ExecutionAndPacket executionPacket) {
        if (tryHandleSendFootprintsDisable(executionPacket)) {
            return;
        }

        LOG.info("Sending execution packet...");
        fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket());
        sendAll(footprintsHandling);
    }

    /**
     * Returns true when the packet was dropped because sending is disabled; the log line repeats
     * for every drop, the notification does not.
     */
    protected boolean tryHandleSendFootprintsDisable(ExecutionAndPacket packet) {
        if (!configuration.isSendFootprints()) {
            LOG.info("Dropping footrpints due to configuration:'{}'=false", "sl.sendFootprints");
            if (!footprintsDropConfigurationNotified) {
                CockpitNotifier.notifyFootprintsSendDisable(packet.getExecution());
                footprintsDropConfigurationNotified = true;
            }
            return true;
        }
        return false;
    }

    synchronized public boolean isQueueEmpty() {
        return queue.isEmpty();
    }

    /**
     * Passes the new configuration to the queue as well.
     */
    synchronized public void onConfigurationChanged(ConfigurationData configuration) {
        this.configuration = configuration;
        queue.onConfigurationChanged(configuration);
    }

    /**
     * One packet per scheduled run; a failed send puts the packet back, and the task is restarted
     * only while the queue is non-empty, so an empty queue leaves the task idle until the next
     * enqueuePacket.
     */
    @Override
    public void sendRequest(InputArgs.NoInputArgs input){
        if (!queue.isEmpty()) {
            ExecutionAndPacket executionPacket = queue.poll();
            LOG.info("Sending a packet from the queue ...");
            if (!fpsServiceProxy.sendFootprints(executionPacket.getExecution(), executionPacket.getFootprintsPacket())) {
                //if failed to send, add back to queue
                queue.addPacket(executionPacket);
            }

            if (!queue.isEmpty()) {
                sendTask.start();
            }
        } else {
            LOG.info("No packets in queue");
        }
    }

    /**
     * The scheduled task that calls sendRequest on the dispatcher; the optional wait in
     * milliseconds is handed to the base task.
     */
    static class SendTask extends NoInputHttpRequestTask<FootprintsSendDispatcher> {


        public SendTask(FootprintsSendDispatcher dispatcher) {
            super(dispatcher);
        }


        protected SendTask(FootprintsSendDispatcher dispatcher, int awaitMsecs) {
            super(dispatcher, awaitMsecs);
        }

        @Override
        public String getName() {
            return "fps-dispatch";
        }
    }


    /**
     * A queued unit: the execution the footprints belong to and the packet itself; toString
     * renders it as JSON.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ExecutionAndPacket {
        private ExecutionDescriptor execution;
        private FootprintsPacket footprintsPacket;

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }
    }

}
