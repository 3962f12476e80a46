/*
 * Holds one method's unique id together with the path of the file it came from; MethodIdIndex
 * stores these under integer runtime ids.
 */
package io.velradex.onpremise.agents.android.instrumentation;

public class MethodId {
    /**
     * Package-private so MethodIdIndex.toString can read it without the getter.
     */
    String uniqueId;
    String filePath;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getFilePath() {
        return filePath;
    }

    public MethodId(String uniqueId, String filePath) {
        this.uniqueId = uniqueId;
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "MethodId(uniqueId=" + this.getUniqueId() + ", filePath=" + this.getFilePath() + ")";
    }
}
