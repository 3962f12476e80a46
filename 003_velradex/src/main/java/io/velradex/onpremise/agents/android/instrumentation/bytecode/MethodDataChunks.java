/*
 * Splits the flat list of method id pairs into chunks of at most elementsPerMethod entries. Each
 * chunk is numbered with a class index and a method index within that class, moving to a new class
 * after methodsPerClass chunks. Every call to iterator starts again from the beginning and keeps
 * its own position.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class MethodDataChunks implements Iterable<MethodDataChunk> {

    private final List<String[]> methodIds;
    private final int elementsPerMethod;
    private final int methodsPerClass;

    @Override
    public Iterator<MethodDataChunk> iterator() {
        return new Iterator<MethodDataChunk>() {
            private int currentClassId = 0;
            private int currentMethodId = 0;
            private int currentId = 0;

            @Override
            public boolean hasNext() {
                // Done once all entries have been handed out, so an empty list yields no chunks.
                return currentId < methodIds.size();
            }

            @Override
            public MethodDataChunk next() {
                if (!hasNext()) {
                    throw new NoSuchElementException(String.format("All %d chunk elements had been already used.", methodIds.size()));
                }

                // For example, 7 ids with elementsPerMethod 3 and methodsPerClass 2 give chunks of
                // 3, 3 and 1 entries tagged (0,0), (0,1) and (1,0). elementsPerMethod must be
                // positive, otherwise currentId never advances and hasNext stays true.
                int elementsToAdd = Math.min(elementsPerMethod, methodIds.size() - currentId);
                // A view rather than a copy, so the chunk reads through to methodIds.
                List<String[]> chunkElements = methodIds.subList(currentId, currentId + elementsToAdd);
                // Captured before advancing, so the chunk carries the position it was cut at.
                int classId = currentClassId;
                int methodId = currentMethodId;

                // methodsPerClass must be positive, because a zero divisor makes the modulo throw
                // ArithmeticException.
                currentMethodId = (currentMethodId + 1) % methodsPerClass;
                if (currentMethodId == 0) {
                    currentClassId++;
                }
                currentId += elementsToAdd;
                return new MethodDataChunk(chunkElements, classId, methodId);
            }
        };
    }

    public boolean isEmpty() {
        return methodIds.isEmpty();
    }

    /**
     * The list is held as given, not copied.
     */
    public MethodDataChunks(List<String[]> methodIds, int elementsPerMethod, int methodsPerClass) {
        this.methodIds = methodIds;
        this.elementsPerMethod = elementsPerMethod;
        this.methodsPerClass = methodsPerClass;
    }

}
