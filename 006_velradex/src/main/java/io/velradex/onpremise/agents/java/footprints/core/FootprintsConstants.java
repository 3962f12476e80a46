/*
 * Defines six shared string constants for the footprints code. Five are named as thread
 * identifiers and one as a general footprints label.
 */
package io.velradex.onpremise.agents.java.footprints.core;

public class FootprintsConstants {
    public final static String GET_EXECUTION_THREAD = "get-exec";
    public final static String FPS_COLLECT_THREAD = "fps-collect";
    public final static String FOOTPRINTS = "footprints";
    public final static String FPS_DISPATCH_THREAD = "fps-dispatch";
    public final static String CURRENT_FP_THREAD = "current-fp";
    public final static String FQS_THREAD = "fqs";
}
