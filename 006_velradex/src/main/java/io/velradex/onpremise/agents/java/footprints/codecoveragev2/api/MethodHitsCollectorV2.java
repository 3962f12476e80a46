/*
 * Records which method ids have been hit, using one boolean per id in an array kept at least as
 * large as the MethodDataCollector's array. addHit grows the array when needed and sets the flag.
 * getMethodsHits scans the flags and returns the MethodData of every hit method, together with
 * their summed byte sizes. Reading the hits does not clear the flags.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;

import java.util.ArrayList;
import java.util.List;

public class MethodHitsCollectorV2 {
    public static final int GROW_FACTOR = 2;

    private boolean[] methodHitsArray;

    private final MethodDataCollector methodDataCollector;

    public MethodHitsCollectorV2(MethodDataCollector methodDataCollector) {
        this.methodDataCollector = methodDataCollector;
        // The array starts at the collector's current capacity, so ids already registered fit
        // without growing.
        this.methodHitsArray = new boolean[methodDataCollector.getMethodDataArraySize()];
    }

    private void growMethodHitsArrayIfNeeded(int methodIndex) {
        if (this.methodDataCollector.getMethodDataArraySize() > this.methodHitsArray.length ||
          methodIndex > this.methodHitsArray.length) {

            int newSize;
            // An index beyond the collector's capacity sets the size to twice the index; otherwise
            // the array is matched to the collector's capacity. For example, index 300000 with a
            // collector of 204800 gives 600000, while a collector that grew to 204800 gives
            // 204800.
            if (methodIndex > this.methodDataCollector.getMethodDataArraySize()) {
                newSize = methodIndex * GROW_FACTOR;
            } else {
                newSize = this.methodDataCollector.getMethodDataArraySize();
            }

            boolean[] newMethodHitsArray = new boolean[newSize];
            // Existing flags are copied into the new array, so hits recorded before the growth are
            // kept.
            System.arraycopy(this.methodHitsArray, 0, newMethodHitsArray, 0, this.methodHitsArray.length);
            this.methodHitsArray = newMethodHitsArray;
        }
    }


    public void addHit(int methodIndex) {
        growMethodHitsArrayIfNeeded(methodIndex);
        this.methodHitsArray[methodIndex] = true;
    }

    public MethodsHits getMethodsHits() {
        int totalBytes = 0;
        List<MethodData> methodDataList = new ArrayList<>();
        // The scan stops at the highest registered id, capped at the last valid array index. With
        // 5 registered methods and 102400 flags, ids 0 through 5 are checked.
        int maxHitIndex = Math.min(this.methodDataCollector.getTotalRegisteredMethods(), this.methodHitsArray.length - 1);

        for (int localMethodId = 0; localMethodId <= maxHitIndex; localMethodId++) {
            boolean hitExists = this.methodHitsArray[localMethodId];
            if (hitExists) {
                // Only flagged ids are looked up, so unregistered slots that were never hit are
                // never read.
                MethodData method = this.methodDataCollector.getMethodData(localMethodId);
                methodDataList.add(method);
                totalBytes += method.getBytesSize();
            }
        }
        // The byte total is the sum of getBytesSize over every returned method.
        return new MethodsHits(methodDataList, totalBytes);
    }
}
