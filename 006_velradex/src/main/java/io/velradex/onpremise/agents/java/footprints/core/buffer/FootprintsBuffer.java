package io.velradex.onpremise.agents.java.footprints.core.buffer;

import lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket.MetaData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher.ExecutionAndPacket;

import java.util.concurrent.TimeUnit;

/**
 * This class holds the footprints data buffer and the algorithms that add footprints to it.
 * For the sake of agent performance and doesn't constantly send the data to the server,
 * it collects the data to the buffer, ant when certain amount of the data is collected, sends it to the server.
 *
 * The buffer automatically flushes once after certain period of time,
 * also it can be explicitly flushed upon buffer size increase, tests ending etc.
 *
 *
 */
public class FootprintsBuffer {
	private static Logger LOG = LogFactory.getLogger(FootprintsBuffer.class);

	private BufferData data;
    private ConfigurationData configuration;
    private FootprintsSendDispatcher ftpsSendDispatcher;

    @Setter
    private BufferFlushTimer flushTimer;

    private FootprintsPacket.AgentConfig agentConfig;

    private volatile boolean footprintsCollectStarted = false;

	public FootprintsBuffer(ConfigurationData configuration) {
        this(configuration, new FootprintsSendDispatcher(configuration),
                configuration.getFootprintsSettings().getFootprintsBufferThresholdBytes()
        );

        this.flushTimer = new BufferFlushTimer(
                this,
                configuration.getFootprintsSettings().getFootprintsSendIntervalMS()
                );

        // When a collector URL is configured, send the agent's start-up configuration
        if (SystemPropertiesHelper.getStrPropertyIfExists("sl.collectorUrl") != null) {
            this.agentConfig = FootprintsPacket.AgentConfig.buildFromConfigurationData(configuration);
        }
	}

    /**
     *
     * @param configuration
     * @param dispatcher
     * @param bufferMaxSizeBytes - max buffer size in bytes. The reason to put it in the constructor
     *                           is to be flexible with the FootprintsSettings.footprintsBufferThresholdBytes setting.
     *                           If there is a necessity to dynamically allow to change this parameter,
     *                           the developer should pull id out into this class and add to onConfigurationChange method
     */
    protected FootprintsBuffer(ConfigurationData configuration, FootprintsSendDispatcher dispatcher, int bufferMaxSizeBytes) {
        this.configuration = configuration;
        this.ftpsSendDispatcher = dispatcher;
        this.data = new BufferData(bufferMaxSizeBytes);
    }

    /**
     * Adds footprints to the buffer and flushes if necessary,
     * using the {@link FootprintsHandling}, determined by the caller, to specify
     * how to handle the case of buffer overflow
     */
	public void addFootprints(AddFootprintsRequest footprints, FootprintsHandling footprintsHandling) {
        boolean allHitsDone = false;
        // Loops until all hits are added, splitting them into multiple packets
        // with the same execution when the buffer gets full.
        while (!allHitsDone) {
            // The same request object is passed each time round; the hits added on the previous
            // pass have already been removed from its lists.
            LOG.info("Adding hits (handling={}): {}", footprintsHandling, footprints.toStringShort());
            allHitsDone = this.data.addFootprints(footprints);

            /**
             * From this point the first footprints are in the buffer.
             */
            if (!footprintsCollectStarted) {
                // Starts the flush timer only after the first footprints, even if the hits fit
                // only in part.
                notifyFirstTimeFootprints();
            }
            // After a partial add the buffer is full, so this send empties it and lets the next
            // pass add the remaining hits; a full buffer must be flushed here or the loop would
            // not progress.
            if (data.isBufferFull()) {
                sendFootprints(footprintsHandling);
            }
        }
        LOG.info("All hits were added");
	}

    public void sendFinalFootprints(FootprintsHandling footprintsHandling) {
        this.data.convertToFinalFootprints();
        sendFootprints(footprintsHandling);
    }

    /**
     * Flushes the buffer and restarts the timer
     *
     * @param footprintsHandling specifies how to flush the buffer: either to the queue or just send, or immediately send all footprints
     */
	public void sendFootprints(FootprintsHandling footprintsHandling) {
        // Cancelling first keeps the timer from flushing at the same time, and restarting gives a
        // full interval after each explicit send.
        flushTimer.cancel();
        flushToQueueOrSend(footprintsHandling);
        // After shutdown the timer stays stopped so no further flush runs.
        if (footprintsHandling != FootprintsHandling.flushOnShutdown) {
            flushTimer.start();
        }
    }

    /**
     * Usually is called when receiving new server configuration
     */
    public void onConfigurationChanged(ConfigurationData configuration) {
        this.configuration = configuration;
        flushTimer.setIntervalMS(configuration.getFootprintsSettings().getFootprintsSendIntervalMS());
        ftpsSendDispatcher.onConfigurationChanged(configuration);
    }

	protected boolean isEmpty() {
		return data.isEmpty();
	}

    /**
     * Flushes the buffer data to the sender queue:
     * 1) builds the {@link FootprintsPacket} to be sent based on the data
     * 2) adds the packet to the queue, or sends all queued packets immediately
     */
    protected void flushToQueueOrSend(FootprintsHandling footprintsHandling) {
        // An empty buffer builds no packet; on shutdown the dispatcher is still told, so it stops
        // waiting for more packets.
        if (data.isEmpty()) {
            LOG.info("Buffer is empty, nothing to send");
            if (footprintsHandling == FootprintsHandling.flushOnShutdown) {
                // Registers that after shutting down the system will not wait for flushing more packets
                ftpsSendDispatcher.onShutdown();
            }
            return;
        }
        ExecutionAndPacket packet = buildExecutionPacket();
        // Shutdown and synchronous handling send the whole queue now together with this packet;
        // any other handling only queues it.
        if (footprintsHandling == FootprintsHandling.flushOnShutdown ||
                footprintsHandling == FootprintsHandling.flushSynchronously
        )
        {
            LOG.info("Flushing buffer and sending all packets immediately...");
            ftpsSendDispatcher.enqueueAndSendAll(footprintsHandling, packet);
        } else {
            LOG.info("Flushing buffer to queue and restarting the timer...");
            ftpsSendDispatcher.enqueuePacket(packet);
        }
    }

    /**
     * Builds the data to be sent, including meta data
     */
    protected ExecutionAndPacket buildExecutionPacket() {
        // This also empties the buffer, so the metadata is added to the packet rather than read
        // back from the buffer.
        ExecutionAndPacket executionPacket = data.toExecutionAndPacket();
        executionPacket.getFootprintsPacket().setModuleName(configuration.getModuleName());
        executionPacket.getFootprintsPacket().
                setMeta(new MetaData(AgentId.getAgentId(), configuration.getLabId(),
                        configuration.getFootprintsSettings().getFootprintsCollectIntervalMS()/Constants.MILLIS_IN_SEC,
                        agentConfig)
                );
        return executionPacket;
    }

    protected void notifyFirstTimeFootprints() {
        LOG.info("Footprints collected for the first time");
        AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER);
        flushTimer.start(); // The timer is scheduled only after the first footprints
        // Set after the timer starts, so concurrent first adds may each notify and start the
        // timer.
        footprintsCollectStarted = true;
    }

    protected BufferData getData() {
        return data;
    }

    static class BufferFlushTimer extends RecurrentTimer {
        private FootprintsBuffer buffer;

        BufferFlushTimer(FootprintsBuffer buffer, int intervalMillis) {
            super(intervalMillis, TimeUnit.MILLISECONDS);
            this.buffer = buffer;
        }

        @Override
        public void run() {
            // The timer always queues the packet, never sends it at once.
            buffer.flushToQueueOrSend(FootprintsHandling.flushToQueue);
        }

        public synchronized long getIntervalMS() {
            return getIntervalMillis();
        }

        public synchronized void setIntervalMS(long intervalMillis) {
            // A new interval set from a configuration change is applied through the timer's own
            // setter.
            setIntervalMillis(intervalMillis);
        }

        @Override
        public String getName() {
            return "ftps-buffer-flush";
        }
    }

    public static enum FootprintsHandling {
        /**
         * Collects the data to the buffer; in case of buffer overflow
         * the current data is pushed to the queue of the packets to send
         */
        collect,

        /**
         * Pushes the buffer data to the queue of the packets to send.
         * In case of buffer overflow, just pushes the current data as one packet to the queue
         */
        flushToQueue,

        /**
         * Sends the buffer upon shutdown together with all queued packets.
         */
        flushOnShutdown,

        /**
         * Sends the buffer immediately together with all queued packets
         */
        flushSynchronously,
    }
}
