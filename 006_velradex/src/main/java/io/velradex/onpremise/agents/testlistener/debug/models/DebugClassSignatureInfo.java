package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Data;

/**
 * The signature of one class before and after the agent's transformers ran, with the class loader
 * that loaded it and whether the load was a redefinition.
 */
@Data
public class DebugClassSignatureInfo {
    private String className;
    private String classLoader;
    private boolean redefined;
    private DebugSignatureInfo dataBefore = new DebugSignatureInfo();
    private DebugSignatureInfo dataAfter = new DebugSignatureInfo();

    public DebugClassSignatureInfo(String className, ClassLoader classLoader, Class<?> classBeingRedefined) {
        this.className = className;
        // The bootstrap loader reaches class file transformers as null, which String.valueOf turns
        // into "null".
        this.classLoader = String.valueOf(classLoader);
        // A non-null class being redefined means a redefinition or retransformation rather than a
        // first load.
        this.redefined = classBeingRedefined != null;
    }
}
