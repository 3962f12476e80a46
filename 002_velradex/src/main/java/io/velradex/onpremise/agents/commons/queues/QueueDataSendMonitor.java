/*
 * Tracks how a queue's batch sends turn out and turns failures into agent events and log lines.
 * onFailure and onSuccess update the counters and the last error. notifyCurrentError and
 * notifyErrorsOnEndExecution then pick a message from that state. notifyCurrentError clears only
 * the stored error and keeps the failure counter, so consecutive failures keep adding up until a
 * success or an end-of-execution report resets them. Updates and reports are synchronized on the
 * instance, while the shutdown flag is atomic and read without the lock.
 */
package io.velradex.onpremise.agents.commons.queues;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

public class QueueDataSendMonitor
{
    private static Logger LOG = LogFactory.getLogger(QueueDataSendMonitor.class);
    
    private static final String ONE_SUBMIT_FAILED_MSG_FMT = "Failed to send %s; data will be resent";
    private static final String CONSEQUENT_SUBMIT_FAILED_MSG_FMT = "Consequently failed to send %s; data will be resent again";
    private static final String SUBMIT_FAILED_ON_END_EXECUTION_MSG_FMT = "Failed to send %s on end execution for test stage '%s'";
    private static final String SUBMIT_FAILED_ON_SHUTDOWN_MSG_FMT = "Failed to send %s during shutdown";
    private static final String QUEUE_FULL_MSG_FMT = "Dropping %s after send failure due to queue overflow";
    private static final String SUMMARY_MSG = "%s send summary - ";
    
    private final String queueItemName;
    @Getter
    private final AgentEventCode submitErrorCode;
    
    /**
     * Set only by setShuttingDown; nothing here clears it again.
     */
    private AtomicBoolean shuttingDown = new AtomicBoolean(false);
    
    @Getter
    private Counter sequentialFailuresCtr = new Counter();
    @Getter
    private Counter successCtr = new Counter();
    @Getter
    private Throwable currentError;
    
    public QueueDataSendMonitor(String queueItemName, AgentEventCode submitErrorCode)
    {
        this.queueItemName = queueItemName;
        this.submitErrorCode = submitErrorCode;
    }
    
    public synchronized void onFailure(List<?> queueContents, Throwable e)
    {
        // Each call adds one request plus the batch size. For example, two failures with batches
        // of 3 and 5 give requests=2, items=8.
        sequentialFailuresCtr.incRequests(queueContents.size());
        currentError = e;
    }

    public synchronized void onSuccess(List<?> queueContents)
    {
        successCtr.incRequests(queueContents.size());
        // A successful send ends the failure run and discards the pending error.
        resetErrors();
    }

    private void resetErrors() 
    {
        sequentialFailuresCtr.reset();
        currentError = null;
    }
    
    /**
     * Priority is queue overflow first, then shutdown, then the recoverable case. The finally
     * block clears currentError on every path, including the early returns, so the same error is
     * not reported twice.
     */
    public synchronized void notifyCurrentError(boolean queueIsFull) 
    {
        try
        {
            if(queueIsFull)
            {
                notifyDataLossError();
                return;
            }
            
            if(isShuttingDown())
            {
                notifyShutdownError();
                return;
            }
            
            notifyRecoverableError();
        }
        finally
        {
            currentError = null;
        }
    }
    
    public synchronized void notifyErrorsOnEndExecution(String testStage)
    {
        // Reports only when a failure run and an unreported error both exist.
        if(sequentialFailuresCtr.getRequests() == 0 || currentError == null)
        {
            return;
        }
        
        notifySubmitError(buildMessage(buildSubmitOnEndExecutionFailureMsg(testStage)));
        // Clears the run so the next test stage starts with no carried-over failures.
        resetErrors();
    }
   
    public synchronized void notifyWorkSummary()
    {
        StringBuilder builder = new StringBuilder(buildSummaryMsg());
        builder.append("success counters:").append(successCtr);
        // For example, with no ongoing failures this logs "<item> send summary - success
        // counters:(requests=4, items=20)".
        if(isInFailure())
        {
            builder.append(", recent sequential failures counters:").append(sequentialFailuresCtr);
        }
        
        LOG.info(builder.toString());
        AgentLifeCycle.notifyInfoMsg(builder.toString());
    }
    
    public boolean isShuttingDown()
    {
        return shuttingDown.get();
    }

    public void setShuttingDown()
    {
        shuttingDown.set(true);
    }
    
    public String buildSingleSubmitFailureMsg() 
    {
        return String.format(ONE_SUBMIT_FAILED_MSG_FMT, queueItemName);
    }
    
    public String buildConsequentSubmitFailureMsg() 
    {
        return String.format(CONSEQUENT_SUBMIT_FAILED_MSG_FMT, queueItemName);
    }
    
    public String buildSubmitOnEndExecutionFailureMsg(String testStage)
    {
        return String.format(SUBMIT_FAILED_ON_END_EXECUTION_MSG_FMT, queueItemName, testStage);
    }
    
    public String buildSubmitOnShutdownFailureMsg() 
    {
        return String.format(SUBMIT_FAILED_ON_SHUTDOWN_MSG_FMT, queueItemName);
    }
    
    public String buildQueueFullFailureMsg() 
    {
        return String.format(QUEUE_FULL_MSG_FMT, queueItemName);
    }
    
    public String buildSummaryMsg() 
    {
        return String.format(SUMMARY_MSG, queueItemName);
    }
    
    private void notifyDataLossError() 
    {
        notifySubmitError(buildMessage(buildQueueFullFailureMsg()));
    }

    private void notifyShutdownError() 
    {
        notifySubmitError(buildMessage(buildSubmitOnShutdownFailureMsg()));
    }
    
    private void notifySubmitError(String errorMsg) 
    {
        AgentLifeCycle.notifyMsgEvent(submitErrorCode, errorMsg);
        LOG.error(errorMsg);
    }

    private String buildMessage(String prefix) 
    {
        StringBuilder builder = new StringBuilder(prefix);
     
        // A single failed request shows just the error. Any other count shows the run length with
        // the last error, for example "3 sequential requests failed, last error: ...".
        if(sequentialFailuresCtr.getRequests() == 1)
        {
            builder.append(", ").append(toStringCurrentError());
        }
        else
        {
            builder.append(", ").append(toStringSequentialFailuresInfo());
        }
        
        return builder.toString();
    }

    /**
     * Recoverable failures go out only as info messages, not under submitErrorCode and not at
     * error log level. Both early returns keep it silent when there is no run or no pending error.
     */
    private void notifyRecoverableError() 
    {
        if(sequentialFailuresCtr.getRequests() == 0)
        {
            return;
        }
        
        if(currentError == null)
        {
            return;
        }
        
        if(sequentialFailuresCtr.getRequests() == 1)
        {
            AgentLifeCycle.notifyInfoMsg(String.format("%s, %s", buildSingleSubmitFailureMsg(), toStringCurrentError()));
            return;
        }
        
        AgentLifeCycle.notifyInfoMsg(String.format("%s, %s", buildConsequentSubmitFailureMsg(), toStringSequentialFailuresInfo()));
    }
    
    private String toStringCurrentError() 
    {
        return String.format("error: %s", currentError.toString());
    }

    private String toStringSequentialFailuresInfo() 
    {
        return String.format("%s sequential requests failed, last error: %s", sequentialFailuresCtr.getRequests(), currentError.toString());
    }
    
    private boolean isInFailure()
    {
        return sequentialFailuresCtr.getRequests() > 0;
    }
    
    /**
     * Lombok supplies the accessors, equals and hashCode, while toString is written out here. The
     * mutators are package-private.
     */
    @Data @NoArgsConstructor
    public static class Counter
    {
        private long requests;
        private long items;
        
        void incRequests(int addItems)
        {
            requests++;
            items += addItems;
        }
        
        void reset()
        {
            requests = 0;
            items = 0;
        }
        
        @Override
        public String toString()
        {
            return String.format("(requests=%s, items=%s)", requests, items);
        }
    }
}
