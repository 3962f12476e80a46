/*
 * Holds one test execution's identity, lifecycle status and deletion timestamps as a mutable
 * Lombok bean. Its two comparisons both skip the execution id and the timestamps: isStateEqual
 * also compares status, and isEquivalent does not. isExpired uses the ended status together with
 * timestampDelete to decide whether a record has outlived a given delay.
 */
package io.velradex.onpremise.agents.infra.types;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExecutionDescriptor {
      
      private String executionId;
      private String buildSessionId;
      private String testStage;
      private String testGroupId;
      /**
       * New instances start as created, including those from the no-arg constructor; the
       * five-argument constructor replaces this with whatever status it is passed.
       */
      private Status status = Status.created;
      private Long timestamp;
      private Long timestampPendingDelete;
      private Long timestampDeleting;      
      private Long timestampDelete;
      private Exception exception;   
      
      public ExecutionDescriptor(String executionId, String buildSessionId, 
            String testStage, Status status, String testGroupId) {
		super();
		this.executionId = executionId;
		this.buildSessionId = buildSessionId;
		this.testStage = testStage;
		this.status = status;
		this.testGroupId = testGroupId;
	}
      
	public boolean isStateEqual(ExecutionDescriptor other) {
	    if(other == null) {
	      return false;
	    }
	    if(other == this) {
	      return true;
	    }
	    // Build session id and test stage compare case-insensitively and must be non-null on this
	    // object, since their equalsIgnoreCase is called directly. testGroupId compares exactly,
	    // and two nulls count as equal.
	    return this.buildSessionId.equalsIgnoreCase(other.buildSessionId) 
	         && this.testStage.equalsIgnoreCase(other.testStage)
	         && this.status == other.status
	         && Objects.equals(this.testGroupId, other.testGroupId);
	}

	public boolean isEquivalent(ExecutionDescriptor other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		// The same rule as isStateEqual without the status check, so a record still matches itself
		// after its status changes.
		return this.buildSessionId.equalsIgnoreCase(other.buildSessionId)
				&& this.testStage.equalsIgnoreCase(other.testStage)
				&& Objects.equals(this.testGroupId, other.testGroupId);
	}

	public boolean isPendingDelete() {
		return this.status == Status.pendingDelete;
	}
	
	public boolean isExpired(long currentTimestampMs, long expirationDelayMs) {
		// The difference must be strictly greater: with timestampDelete 10 and delay 10, time 20
		// gives 10 > 10, which is false, and time 21 gives true. A null timestampDelete is never
		// expired.
		return this.status == Status.ended
				&& this.timestampDelete != null 
				&& (currentTimestampMs - this.timestampDelete) > expirationDelayMs;
	}

	@Override
	public String toString() {
	    return String.format("executionId=%s, buildSessionId=%s, testStage=%s, status=%s, testGroupId=%s", 
	          this.executionId, this.buildSessionId, this.testStage, this.status, this.testGroupId);
	}

	public static enum Status {
      created,
      pendingDelete,
      deleting,
      ended
	}
}
