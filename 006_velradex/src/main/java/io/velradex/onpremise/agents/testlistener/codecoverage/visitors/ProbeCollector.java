/*
 * Static hook that forwards a file index and line number to `CodeCoverageManager.reportLineHit`.
 * The volatile `listener` can be replaced at any time and defaults to a printing listener;
 * `onLine` does not use it.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.visitors;

import io.velradex.onpremise.agents.commons.instrument.utils.PrintingProbeListener;
import io.velradex.onpremise.agents.commons.instrument.utils.ProbeListener;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;

public class ProbeCollector {
    public static volatile ProbeListener listener = new PrintingProbeListener();


    public static void onLine(int fileIndx, int line) {
        CodeCoverageManager.reportLineHit(fileIndx, line);
    }
}
