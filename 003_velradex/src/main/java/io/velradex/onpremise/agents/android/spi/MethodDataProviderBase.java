/*
 * Rebuilds one method-mapping table from chunk classes loaded by name as Chunk0, Chunk1 and so on.
 * Each chunk class has numbered methods get0, get1 and onward, and join calls them through
 * reflection, copying each returned array into its fixed slot of the result.
 */
package io.velradex.onpremise.agents.android.spi;

import java.lang.reflect.InvocationTargetException;

public abstract class MethodDataProviderBase implements MethodDataProvider {

    public static final String CHUNK_CLASS_NAME_FORMAT = "io.velradex.onpremise.agent.android.Chunk%d";

    /**
     * Every chunk class up to classCount must load, but a class may have fewer get methods than
     * methodsPerClass; the first missing method moves on to the next class. Slots that are never
     * filled stay null.
     */
    protected String[][] join(int resultSize, int elementsPerMethod, int methodsPerClass, int classCount) {
        String[][] result = new String[resultSize][];
        for (int classIndex = 0; classIndex < classCount; classIndex++) {
            Class<?> chunkClass = getChunkClass(classIndex);
            for (int methodIndex = 0; methodIndex < methodsPerClass; methodIndex++) {
                String[][] chunk = getChunk(classIndex, chunkClass, methodIndex);
                if (chunk == null) {
                    break;
                }
                // Each method owns elementsPerMethod rows starting at (classIndex*methodsPerClass
                // + methodIndex)*elementsPerMethod. With 4 methods per class and 100 rows each,
                // Chunk1.get2 lands at 600. A chunk longer than elementsPerMethod would overwrite
                // the next slot.
                int currentMappedId = methodsPerClass * classIndex * elementsPerMethod + methodIndex * elementsPerMethod;
                System.arraycopy(chunk, 0, result, currentMappedId, chunk.length);
            }
        }
        return result;
    }

    private Class<?> getChunkClass(int classIndex) {
        String className = String.format(CHUNK_CLASS_NAME_FORMAT, classIndex);
        try {
            return getClass().getClassLoader().loadClass(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Failed to load method mapping chunk class " + className, e);
        }
    }

    private String[][] getChunk(int classIndex, Class<?> chunkClass, int methodIndex) {
        try {
            // Invoked with this as the receiver; access or invocation failures are rethrown
            // unchecked, naming the chunk and the method.
            return (String[][])
                    chunkClass
                            .getDeclaredMethod("get" + methodIndex)
                            .invoke(this);
        } catch (NoSuchMethodException ignored) {
            // No more chunk methods in this class
            return null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Couldn't invoke Chunk" + classIndex + ".get" + methodIndex + "()", e);
        }
    }
}
