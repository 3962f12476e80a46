/*
 * Holds per-method coverage data. The hit counter is an AtomicInteger, so concurrent
 * incrementHitCount calls are never lost, and asFootprint copies the name and current count into a
 * Footprint.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.Data;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Data
public class ThreadSafeMethodData {

    private int estimatedSize;
    private String name;
    private String uniqueId;
    private String originalMethodName;
    private String fileName;
    /**
     * Only this counter is atomic; the other fields and the branches list have plain Lombok
     * accessors.
     */
    private AtomicInteger hitCount = new AtomicInteger();
    private ArrayList<Integer> branches;

    /**
     * Leaves uniqueId and fileName null.
     */
    public ThreadSafeMethodData(String name) {
        this(name, null , null);
    }

    public ThreadSafeMethodData(String name, String uniqueId, String fileName)
    {
        // name must not be null, since its length is read for the size estimate; for example, a
        // 10-character name gives 20.
        this.name = name;
        this.uniqueId = uniqueId;
        this.fileName = fileName;
        this.branches = new ArrayList<>();

        // rough size estimate, not the real size
        this.estimatedSize = 2*name.length();
    }

    public void incrementHitCount() {
        hitCount.incrementAndGet();
    }

    public Footprint asFootprint()
    {
        Footprint footprint = new Footprint();
        footprint.setName(name);
        // Reads the count once, so later increments don't change the returned footprint.
        footprint.setHits(getHitCount().get());
        return footprint;
    }

    @Override
    public String toString() {
        String result = String.format("Method '%s' was called '%d' time(s).", name, getHitCount().get());
        return result;
    }

}
