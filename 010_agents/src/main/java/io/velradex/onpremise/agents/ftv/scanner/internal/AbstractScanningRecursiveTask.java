/*
 * Base for the scan's fork-join tasks, each of which yields a Try of Boolean. The constructor
 * checks that the environment and scan context are present, reads the workspace root from the
 * sl.workspace property, and takes a ScanUtils for the environment. Subclasses use that ScanUtils
 * to filter, name and parse files.
 */
package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.scanner.ScanContext;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.ftv.util.Try;

import java.util.concurrent.RecursiveTask;

/**
 * Recursive task for fork/join scanning service.
 */
public abstract class AbstractScanningRecursiveTask extends RecursiveTask<Try<Boolean>> {

    //external dependencies
    protected final String workspace;
    protected final AgentEnvironment agentEnv;
    protected final ScanContext scanContext;
    //internal objects
    protected final ScanUtils scanUtils;

    AbstractScanningRecursiveTask(
            AgentEnvironment newAgentEnv,
            ScanContext aScanContext
    ) {
        Assert.notNull(newAgentEnv, "agent environment must not be null");
        Assert.notNull(aScanContext, "illegal null scan-context");
        this.agentEnv = newAgentEnv;
        this.scanContext = aScanContext;
        workspace = newAgentEnv.getProperty("sl.workspace");
        scanUtils = ScanUtils.getInstance(agentEnv);
    }
}
