/*
 * Holds string constants used across the agent: PreMain passes APP_MARKER to
 * ConsoleLogger.initComponentTag when it loads, and the *_THREAD values are short labels.
 */
package io.velradex.onpremise.agents.testlistener.main;

public final class TLConstants {

    public static final String APP_MARKER = "Velradex Test Listener";
    public static final String CFG_THREAD = "cfg";
    public static final String FQS_THREAD = "fqs";
    public static final String EQS_THREAD = "eqs";
    public static final String CURRENT_FP_THREAD = "current-fp";
    public static final String GET_EXECUTION_THREAD = "get-exec";
    public static final String FPS_COLLECT_THREAD = "fps-collect";
    public static final String FPS_DISPATCH_THREAD = "fps-dispatch";

    /**
     * A private constructor keeps this constants holder from being instantiated.
     */
    private TLConstants(){}
}
