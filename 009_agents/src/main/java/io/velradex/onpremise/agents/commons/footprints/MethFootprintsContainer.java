/*
 * Keeps a registry of method footprints beside a parallel array of hit counters, both indexed by
 * the slot each footprint gets when it is registered. addMethod hands out the slot,
 * reportMethodHit increments that slot's counter, and flushFootprints collects a copy of each
 * footprint that has hits and zeroes the counters. Each flush therefore reports only the hits
 * since the previous one. Both arrays start with METHOD_HITS_INITIAL_SIZE slots and double
 * together when registration fills them.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

public abstract class MethFootprintsContainer<T extends MethFootprint>
{
    private static Logger LOG = LogFactory.getLogger(MethFootprintsContainer.class);

    /**
     * Hit count per slot; the same index addresses methodFootprintArray.
     */
    @Getter
    private int[] methodHitsArray;

    @Getter
    private T[] methodFootprintArray;

    @Getter
    private int totalRegisteredMethods = 0;

    /**
     * Capacity of both arrays, kept equal to their length.
     */
    private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;

    public static final int METHOD_HITS_INITIAL_SIZE = 102400;

    public static final int GROW_FACTOR = 2;

    public MethFootprintsContainer() {
        methodHitsArray = new int[availableMethodSlots];
        methodFootprintArray = allocateFootprintsArray(availableMethodSlots);
    }

    /**
     * A generic T[] array cannot be allocated here,
     * therefore the derived class must allocate it.
     */
    protected abstract T[] allocateFootprintsArray(int size);

    /**
     * Returns clones carrying the hit count read from each slot, in slot order; the list is empty
     * when nothing was hit.
     */
    public synchronized List<T> flushFootprints() {
        // Get all non-zero hits and reset them
        List<T> footprints = new ArrayList<>();
        for (int index = 0; index <= totalRegisteredMethods; ++index) {
            int hitCounter = methodHitsArray[index];
            methodHitsArray[index] = 0;
            if (hitCounter > 0) {
                @SuppressWarnings("unchecked")
                T methodFootrpint = (T) (methodFootprintArray[index]).clone(hitCounter);
                footprints.add(methodFootrpint);
            }
        }

        LOG.debug("Footprints with hits: {}", ToStringFormatter.toString(footprints));
        return footprints;
    }

    /**
     * Counts the method first, then grows the arrays if the count has reached capacity, so slot
     * count-1 is in range. For example, the first call stores at index 0 and returns 0. The
     * counter starts from the footprint's own hit count.
     */
    public synchronized int addMethod(T methodFootprint) {
        incTotalRegisteredMethods();
        resizeIfFull();
        int methodIndex = totalRegisteredMethods - 1;
        methodHitsArray[methodIndex] = methodFootprint.getHitCounter();
        methodFootprintArray[methodIndex] = methodFootprint;
        
        return methodIndex;
    }

    /**
     * methodIndex must be a value returned by addMethod.
     */
    public void reportMethodHit(int methodIndex) {
        methodHitsArray[methodIndex]++;
        LOG.debug("reportedMethodHit for methodIndex={}: updated hitCounter={},", methodIndex, methodHitsArray[methodIndex]);
    }

    /**
     * Doubles capacity, for example from 102400 to 204800, copying every existing slot before
     * swapping the arrays in, so registered indices stay valid.
     */
    private void resizeIfFull() {
        if (totalRegisteredMethods == availableMethodSlots) {
            int newSize = availableMethodSlots*GROW_FACTOR;
            int[] newMethodHitsArray = new int[newSize];
            System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);
            T[] newMethodDataArray = allocateFootprintsArray(newSize);
            System.arraycopy(methodFootprintArray, 0, newMethodDataArray, 0, availableMethodSlots);
            methodHitsArray = newMethodHitsArray;
            methodFootprintArray = newMethodDataArray;
            availableMethodSlots = newSize;
        }
    }

    private void incTotalRegisteredMethods() {
        ++totalRegisteredMethods;
    }

    @Override
    public String toString() {
        return String.format("PLFootprintsContainer:%n\ttotalRegisteredMethods=%s, %n\tavailableMethodSlots=%s, %n\tmethodHits/footprints:%n%s",
                             totalRegisteredMethods, availableMethodSlots, toStringArrays() );
    }

    /**
     * One line per registered slot with no trailing newline, or "empty" when none are registered.
     */
    private String toStringArrays() {
        StringBuilder buf = new StringBuilder();
        if (totalRegisteredMethods == 0) {
            buf.append("empty");
        } else {
            for (int i = 0; i < totalRegisteredMethods; i++) {
                buf.append(String.format("\t[%4s]: hits(%s), footprint(%s)",
                                         i, methodHitsArray[i], methodFootprintArray[i]));
                if (i < totalRegisteredMethods-1) {
                    buf.append("\n");
                }
            }
        }
        return buf.toString();
    }

}
