/*
 * Immutable pair of a hit time and the id of the thread that recorded it.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

class HitTimeToThreadId {

	private Long time;
	private String threadId;

	public HitTimeToThreadId(Long time, String threadId) {
		this.time = time;
		this.threadId = threadId;
	}

	public String getThreadId() {
		return threadId;
	}

	public Long getTime() {
		return time;
	}

}
