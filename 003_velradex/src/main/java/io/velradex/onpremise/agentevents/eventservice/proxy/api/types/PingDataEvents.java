/*
 * Builds ping and shutdown events whose payload, PingData, snapshots JVM memory figures at
 * construction and can carry a PingAgentInfo with a lab id and a multi-component flag.
 * PingDataEvent defaults to the AGENT_PING code, and AgentShutdownEvent reuses its protected
 * constructors with AGENT_SHUTDOWN. Constructors given a lab id build the agent info; the others
 * leave it null.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.onpremise.agents.infra.constants.Constants;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

public class PingDataEvents {

	public static class AgentShutdownEvent extends PingDataEvent
	{
		public AgentShutdownEvent()
		{
			// Goes through PingDataEvent's protected (type, time) constructor, which supplies an
			// empty PingData, so a shutdown event built this way has no agent info and getLabId
			// returns null.
			super(AgentEventCode.AGENT_SHUTDOWN, System.currentTimeMillis());
		}

		public AgentShutdownEvent(String labId, boolean multiComponentAgent, long currentTimeMs)
		{
			super(AgentEventCode.AGENT_SHUTDOWN, new PingData(labId, multiComponentAgent), currentTimeMs);
		}
	}

	@ToString
	@EqualsAndHashCode(callSuper = true)
	public static class PingDataEvent extends AgentDataEvent<PingData>
	{
		public PingDataEvent()
		{
			this(AgentEventCode.AGENT_PING, System.currentTimeMillis());
		}

		public PingDataEvent(long currentTimeMs)
		{
			this(AgentEventCode.AGENT_PING, currentTimeMs);
		}

		public PingDataEvent(String labId, boolean multiComponentAgent, long currentTimeMs)
		{
			super(AgentEventCode.AGENT_PING, new PingData(labId, multiComponentAgent), currentTimeMs);
		}

		protected PingDataEvent(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode type, long currentTimeMs)
		{
			super(type, new PingData(), currentTimeMs);
		}

		protected PingDataEvent(AgentEventCode type, PingData pingData, long currentTimeMs)
		{
			super(type, pingData, currentTimeMs);
		}
	}

	@Data
	public static class PingData
	{
		private PingAgentInfo agentInfo;
		private long avgCpuLoad;
		/**
		 * These initializers run each time a PingData is created, so the three memory values
		 * reflect the moment of construction, converted by Constants.toKBytes; avgCpuLoad stays 0
		 * unless it is set.
		 */
		private long freeMemKB = Constants.toKBytes(Runtime.getRuntime().freeMemory());
		private long totalMemKB = Constants.toKBytes(Runtime.getRuntime().totalMemory());
		private long maxMemKB = Constants.toKBytes(Runtime.getRuntime().maxMemory());

		public PingData()
		{
		}

		public PingData(String labId, boolean multiComponentAgent)
		{
			this.agentInfo = new PingAgentInfo(labId, multiComponentAgent);
		}

		/**
		 * Derived from agentInfo so that callers need no null check; returns null when no agent
		 * info was given.
		 */
		public String getLabId()
		{
			if (agentInfo != null)
			{
				return agentInfo.getLabId();
			}

			return null;
		}

		@Override
		public String toString()
		{
			// With agent info, the output starts with its parenthesised form, such as
			// (labId='lab1', multiComponentAgent=false), avgCpuLoad=0, followed by the memory
			// figures; without agent info, only the numbers appear.
			if (agentInfo != null)
			{
				return String.format("%s, avgCpuLoad=%s, freeMem_KB=%s, totalMem_KB=%s, maxMem_KB=%s)",
						agentInfo, avgCpuLoad,
						freeMemKB,
						totalMemKB,
						maxMemKB);
			}

			return String.format("avgCpuLoad=%s, freeMem_KB=%s, totalMem_KB=%s, maxMem_KB=%s)",
					avgCpuLoad,
					freeMemKB,
					totalMemKB,
					maxMemKB);
		}
	}

	@Data
	@NoArgsConstructor
	public static class PingAgentInfo
	{
		private String labId;
		private boolean multiComponentAgent;

		public PingAgentInfo(String labId, boolean multiComponentAgent)
		{
			this.labId = labId;
			this.multiComponentAgent = multiComponentAgent;
		}

		@Override
		public String toString()
		{
			return "(labId='" + labId + '\'' +
					", multiComponentAgent=" + multiComponentAgent +
					')';
		}
	}
}
