package io.velradex.plugins.engine.api;

/**
 * The build tool whose plugin drives the engine.
 */
public enum PluginType {
    /**
     * The constants are lowercase, so name() is "maven", "gradle" or "sbt". AgentCliBuilder treats
     * gradle and sbt alike.
     */
    maven,
    gradle,
    sbt
}
