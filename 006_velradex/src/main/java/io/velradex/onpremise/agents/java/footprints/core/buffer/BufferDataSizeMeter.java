/*
 * Sums an estimated byte size for the buffer; BufferData charges each new element string and each
 * stored interval footprint here, and reads exceedsMax to stop adding and trigger a flush.
 */
package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.core.DataSizeMeter;

public class BufferDataSizeMeter extends DataSizeMeter {

    public BufferDataSizeMeter(int maxSize) {
        super(maxSize);
    }

    public void increaseBy(ExecutionDescriptor execution) {
        if (execution != null) {
            increaseByString(execution.getExecutionId());
            increaseByString(execution.getBuildSessionId());
            increaseByString(execution.getTestStage());
        }
    }

    public void increaseBy(Interval interval) {
        if (interval != null) {
            // Two numeric slots, one each for the interval's start and end seconds.
            increaseByLongOrDouble();
            increaseByLongOrDouble();
        }
    }

    /**
     * Only the interval and test name are charged; the method and line strings were already
     * counted when added.
     */
    public void increaseBy(BufferData.IntervalFootprints intervalFootprints) {
        if (intervalFootprints != null) {
            increaseBy(intervalFootprints.getInterval());
            increaseByString(intervalFootprints.getTestName());
        }
    }
}
