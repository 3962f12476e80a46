/*
 * Estimates the memory footprint of a queued execution and packet by walking every field and
 * adding sizes through the primitive counters inherited from DataSizeMeter. Each overload handles
 * one type, skips null values and delegates nested objects and lists to the other overloads. The
 * queue uses the running total to enforce its byte limit, and sizeOf applies the same walk on a
 * throwaway meter to price a single entry.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.onpremise.agents.infra.types.BuildSessionDescriptor;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.core.DataSizeMeter;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher.ExecutionAndPacket;

import java.util.List;

public class QueueSizeMeter extends DataSizeMeter {

    public QueueSizeMeter(int maxSize) {
        super(maxSize);
    }

    public void increaseBy(ExecutionAndPacket value) {
        if (value != null) {
            increaseBy(value.getExecution());
            increaseBy(value.getFootprintsPacket());
        }
    }

    /**
     * The amount removed is recomputed with sizeOf, so it matches what increaseBy added for the
     * same unchanged entry; a null entry gives 0 and leaves the total as it is.
     */
    public void decreaseBy(ExecutionAndPacket value) {
        decreaseSize(sizeOf(value));
    }

    public void increaseBy(ExecutionDescriptor value) {
        if (value != null) {
            increaseByString(value.getExecutionId());
            increaseByString(value.getBuildSessionId());
            increaseByString(value.getTestStage());
            increaseBy(value.getStatus());
        }
    }

    public void increaseBy(FootprintsPacket value) {
        if (value != null) {
            increaseByString(value.getFormatVersion());
            increaseByStrings(value.getMethods());
            increaseByStrings(value.getLines());
            increaseByStrings(value.getBranches());

            increaseByExecutionHitsList(value.getExecutions());

            increaseBy(value.getBuildSession());

            increaseByString(value.getModuleName());

            increaseBy(value.getMeta());
        }
    }

    public void increaseBy(BuildSessionDescriptor value) {
        if (value != null) {
            increaseByString(value.getAppName());
            increaseByString(value.getBranchName());
            increaseByString(value.getBuildName());
            increaseByString(value.getBuildSessionId());
        }
    }

    public void increaseBy(FootprintsPacket.ExecutionHits value) {
        if (value != null) {
            increaseByString(value.getExecutionId());
            increaseByHitDataList(value.getHits());
        }
    }

    /**
     * Two fixed long-or-double slots and two boolean slots are counted without reading the values,
     * so only the string and the three lists vary in size.
     */
    public void increaseBy(FootprintsPacket.HitData value) {
        if (value != null) {
            increaseByLongOrDouble();
            increaseByLongOrDouble();
            increaseByString(value.getTestName());
            increaseByListOfObjects(value.getMethods());
            increaseByListOfObjects(value.getBranches());
            increaseByListOfObjects(value.getLines());
            increaseByBoolean();
            increaseByBoolean();
        }
    }

    public void increaseBy(FootprintsPacket.MetaData value) {
        if (value != null) {
            increaseByString(value.getAgentId());
            increaseByString(value.getLabId());
            increaseBy(value.getIntervals());
        }
    }

    /**
     * The list's own overhead is counted first, then each string's contents.
     */
    public void increaseByStrings(List<String> value) {
        if (value != null) {
            increaseBy(value);
            for (String string : value) {
                increaseByString(string);
            }
        }
    }

    public void increaseByExecutionHitsList(List<FootprintsPacket.ExecutionHits> value) {
        if (value != null) {
            increaseBy(value);
            for (FootprintsPacket.ExecutionHits hitData : value) {
                increaseBy(hitData);
            }
        }
    }

    public void increaseByHitDataList(List<FootprintsPacket.HitData> value) {
        if (value != null) {
            increaseBy(value);
            for (FootprintsPacket.HitData hitData : value) {
                increaseBy(hitData);
            }
        }
    }

    /**
     * Elements are counted as references only, not their contents: a list of 3 objects adds the
     * list overhead plus 3 * OBJECT_REFERENCE_SIZE_BYTES.
     */
    public void increaseByListOfObjects(List<?> value) {
        if (value != null) {
            increaseBy(value);
            increaseSize(OBJECT_REFERENCE_SIZE_BYTES * value.size());
        }
    }

    /**
     * A limit of 0 is fine here because the meter only totals and never rejects, which lets the
     * enqueue path price a dropped packet without touching the queue's meter.
     */
    public static int sizeOf(ExecutionAndPacket value) {
        QueueSizeMeter tempMeter = new QueueSizeMeter(0);
        tempMeter.increaseBy(value);
        return tempMeter.getTotalBytes();
    }



}
