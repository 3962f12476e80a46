/*
 * Hands out an ILogger for a given name; LogFactory and NullLogFactory implement it.
 */
package io.velradex.onpremise.agents.commons.logging;

public interface ILogFactory {
    ILogger getLogger(String name);
}
