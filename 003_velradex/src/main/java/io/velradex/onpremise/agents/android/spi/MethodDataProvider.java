package io.velradex.onpremise.agents.android.spi;

/**
 * Supplies the method mapping table that the instrumented app looks up.
 */
public interface MethodDataProvider {
    /**
     * @return A 2D array containing the method mappings
     */
    String[][] get();
}
