/*
 * Holds the footprint agent's tuning values: buffer and queue size limits in bytes, collect, send
 * and execution-query intervals in milliseconds, and on/off switches for sending. Lombok generates
 * accessors for every field except the ones written here. The execution-query interval is filled
 * in lazily, on first read or whenever anonymousExecution is set, from a default that depends on
 * that flag. The nested converter turns the settings back into megabytes and seconds for display.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import lombok.Data;
import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import io.velradex.onpremise.agents.infra.constants.Constants;

@Data
public class FootprintsSettings implements Cloneable {

    public static int BUFFER_THRESHOLD_MB_DEFAULT = 10; // 10 MB
    public static int COLLECTION_INTERVAL_SECS_DEFAULT = 10;
    public static int ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 10;
    public static int COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT = 30;
    public static int SEND_INTERVAL_SECS_DEFAULT = 10;
    /**
     * Derived from the buffer default, so with a buffer default of 10 the queue default is 10 * 10
     * = 100.
     */
    public static int QUEUE_SIZE_MB_DEFAULT = 10*BUFFER_THRESHOLD_MB_DEFAULT;  // 100 MB

    private int footprintsBufferThresholdBytes = Constants.toBytes(BUFFER_THRESHOLD_MB_DEFAULT);
    private int footprintsCollectIntervalMS = Constants.toMillis(COLLECTION_INTERVAL_SECS_DEFAULT);
    private int footprintsSendIntervalMS = Constants.toMillis(SEND_INTERVAL_SECS_DEFAULT);
    private boolean sendInitFootprints = true;
    private boolean sendFootprints = true;
    private int  footprintsQueueThresholdBytes = Constants.toBytes(QUEUE_SIZE_MB_DEFAULT);
    /**
     * Left null until first needed so the default can follow anonymousExecution; see
     * initDefaultExecutionQueryInterval.
     */
    private Integer executionQueryIntervalMS;
    private boolean sendFootprintsByTimer = true;
    private boolean anonymousExecution = true;


    /**
     * Object.clone copies the fields one by one.
     */
    @Override
    protected FootprintsSettings clone() throws CloneNotSupportedException {
        return (FootprintsSettings) super.clone();
    }

    /**
     * Replaces the Lombok setter so the query interval is derived right after the flag changes.
     * The interval is only set while it is still null, so calling this after the interval has been
     * read does not change it.
     */
    public void setAnonymousExecution(boolean value) {
        this.anonymousExecution = value;
        initDefaultExecutionQueryInterval();
    }

    /**
     * Fills only a null interval: anonymous gives the 10 second default, otherwise the 30 second
     * one. A value already set is kept, even if anonymousExecution changes later.
     */
    public void initDefaultExecutionQueryInterval() {
        if(executionQueryIntervalMS == null){
            this.executionQueryIntervalMS = anonymousExecution ?
                    Constants.toMillis(ANONYMOUS_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT) :
                    Constants.toMillis(COLORED_EXECUTION_QUERY_INTERVAL_SECS_DEFAULT);
        }
    }

    /**
     * Replaces the Lombok getter so callers never see null. With the flag left at true, the first
     * call stores and returns the value of Constants.toMillis(10).
     */
    public Integer getExecutionQueryIntervalMS() {
        initDefaultExecutionQueryInterval();
        return executionQueryIntervalMS;
    }

    public static class FootprintsSettingsPropValueConverter extends TypePropertyConverter<FootprintsSettings> {

        public FootprintsSettingsPropValueConverter(String name, FootprintsSettings value) {
            super(name, value);
        }

        /**
         * Sizes are shown through Constants.toMegaBytes and intervals are shown in seconds.
         * Integer division drops any part of a second.
         */
        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr(
                   "footprintsBufferThresholdMB", Constants.toMegaBytes(getValue().getFootprintsBufferThresholdBytes())));
            builder.append(toStringAttr("footprintsCollectIntervalSec", getValue().getFootprintsCollectIntervalMS()/Constants.MILLIS_IN_SEC));
            // Goes through the getter, so showing the settings can also set the default interval.
            builder.append(toStringAttr("executionQueryIntervalSec", getValue().getExecutionQueryIntervalMS()/Constants.MILLIS_IN_SEC));
            builder.append(toStringAttr("footprintsSendIntervalSec", getValue().getFootprintsSendIntervalMS()/Constants.MILLIS_IN_SEC));
            builder.append(toStringAttr("sendInitFootprints", getValue().isSendInitFootprints()));
            builder.append(toStringAttr("sendFootprints", getValue().isSendFootprints()));
            builder.append(toStringAttr("sendFootprintsByTimer", getValue().isSendFootprintsByTimer()));
            builder.append(toStringAttr("footprintsQueueThresholdMB", Constants.toMegaBytes(getValue().getFootprintsQueueThresholdBytes())));
            builder.append(toStringAttr("anonymousExecution", getValue().isAnonymousExecution()));
            return builder.toString();
        }
    }
}
