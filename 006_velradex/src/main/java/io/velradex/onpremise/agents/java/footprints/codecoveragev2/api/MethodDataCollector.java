/*
 * Hands out method ids and stores the MethodData for each id in a growable array, so a hit
 * recorded by id can be resolved back to its method. Ids start at 1 and rise by one per
 * registration, which leaves slot 0 null. totalRegisteredMethods therefore equals the highest id
 * assigned so far.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import lombok.Getter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;

public class MethodDataCollector {
    private static final Logger LOGGER = LogFactory.getLogger(MethodDataCollector.class);

    /**
     * 1024 * 100 gives 102400 slots.
     */
    public static final int DEFAULT_INITIAL_ARRAY_SIZE = 1024 * 100;
    private static final int DEFAULT_GROW_FACTOR = 2;

    private final int growFactor;

    @Getter
    private int totalRegisteredMethods = 0;

    private MethodData[] methodDataArray;

    public MethodDataCollector(int initialSize, int growFactor) {
        this.methodDataArray = new MethodData[initialSize];
        this.growFactor = growFactor;
    }

    public MethodDataCollector() {
        this(DEFAULT_INITIAL_ARRAY_SIZE, DEFAULT_GROW_FACTOR);
    }

    private void incrementTotalRegisteredMethods() {
        this.totalRegisteredMethods++;
    }

    private void growMethodHitsArrayIfNeeded() {
        // The check runs after the counter is incremented, so the array grows just before the new
        // id would fall outside it. With 102400 slots, the registration that raises the count to
        // 102400 first doubles the array to 204800 and then stores at index 102400.
        if (this.totalRegisteredMethods == this.methodDataArray.length) {
            int newSize = this.methodDataArray.length * this.growFactor;
            LOGGER.debug("increase methodDataArray size from {} to {}", methodDataArray.length, newSize);

            MethodData[] newMethodDataArray = new MethodData[newSize];
            System.arraycopy(this.methodDataArray, 0, newMethodDataArray, 0, this.methodDataArray.length);
            this.methodDataArray = newMethodDataArray;
        }
    }

    public int registerMethod(String uniqueId, String fileName) {
        // Incrementing before storing is what makes ids start at 1 rather than 0.
        incrementTotalRegisteredMethods();
        growMethodHitsArrayIfNeeded();

        int methodId = this.totalRegisteredMethods;
        this.methodDataArray[methodId] = new MethodData(methodId, uniqueId, fileName);

        return methodId;
    }

    public int getMethodDataArraySize() {
        return this.methodDataArray.length;
    }

    public MethodData getMethodData(int methodIndex) {
        // An id that was never registered returns null, and an id at or beyond the array length
        // throws ArrayIndexOutOfBoundsException.
        return this.methodDataArray[methodIndex];
    }



}
