/*
 * Gives every caller the same NullLogger, whatever name it asks for, through one shared factory
 * instance.
 */
package io.velradex.onpremise.agents.commons.logging;

public class NullLogFactory implements ILogFactory {

    public static final NullLogFactory INSTANCE = new NullLogFactory();

    private NullLogFactory() {}

    @Override
    public ILogger getLogger(String name) {
        return NullLogger.INSTANCE;
    }
}
