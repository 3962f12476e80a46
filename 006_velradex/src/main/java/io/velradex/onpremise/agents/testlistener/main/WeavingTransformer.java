/*
 * Runs each loaded class through up to five weavers in a fixed order, giving each one the bytes
 * the previous one produced. A weaver that returns null leaves the bytes as they were, so the
 * chain continues with the latest version. Classes under the agent's own package root skip every
 * step except the test framework weaver. The JVM receives null unless some step returned new
 * bytes.
 */
package io.velradex.onpremise.agents.testlistener.main;

import io.velradex.onpremise.agents.aws.lambda.instrumentation.AwsRuntimeClassTransformer;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.testlistener.codecoverage.CustomerClassTransformer;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.instrument.matchers.TestingFrameworkWeaver;
import io.velradex.onpremise.agents.testlistener.instrument.weavers.FrameworkWeaver;
import io.velradex.onpremise.agents.tests.IgnoredTestsDictionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;

/**
 * The agent's main transformer. Each class goes through the weavers that want it, in turn: the AWS
 * Lambda runtime client, process coloring (HTTP and queue libraries), test frameworks and tools,
 * other frameworks (Struts2), and last code coverage and test selection of the customer's classes.
 * Of the agent's own classes only those the test framework weaver asks for (the TestNG listeners it
 * adds to test classes) are transformed.
 */
public class WeavingTransformer implements ClassFileTransformer {

    /**
     * The agent's own package root, e.g. "io/velradex/" (a shaded copy of the agent has its own).
     */
    static final String AGENT_PACKAGE_ROOT = agentPackageRoot();

    private final AwsRuntimeClassTransformer awsRuntimeClassTransformer;
    private final ProcessColoringWeaver processColoringWeaver;
    private final TestingFrameworkWeaver testingFrameworkWeaver;
    private final FrameworkWeaver frameworkWeaver;
    private final CustomerClassTransformer customerClassTransformer;

    public WeavingTransformer(TestListenerConfiguration configuration, ICodeCoverageManager codeCoverageManager,
                              TIAManager tiaManager, IgnoredTestsDictionary ignoredTestsDictionary) {
        // The time clock dispatcher is built from the token, server and proxy settings, and only
        // the AWS Lambda runtime transformer receives it.
        TimeClockDispatcher timeClockDispatcher = TimeClockDispatcher.getInstance(AgentId.getAgentId(),
                new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()));
        this.awsRuntimeClassTransformer = new AwsRuntimeClassTransformer(AgentLifeCycle.INSTANCE.getEventsController(), timeClockDispatcher);
        this.processColoringWeaver = new ProcessColoringWeaver(configuration);
        this.testingFrameworkWeaver = new TestingFrameworkWeaver(configuration);
        this.frameworkWeaver = new FrameworkWeaver(configuration);
        // Only the customer class transformer receives codeCoverageManager, tiaManager and
        // ignoredTestsDictionary.
        this.customerClassTransformer = new CustomerClassTransformer(configuration, codeCoverageManager, tiaManager, ignoredTestsDictionary);
    }

    /**
     * Returns null (class unchanged) when no weaver changed the class.
     */
    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
        // A null name cannot be matched by any weaver, so the class is left unchanged.
        if (className == null) {
            return null;
        }
        // className uses slashes, like AGENT_PACKAGE_ROOT, so the prefix test works on it
        // directly. The shouldWeave checks take the dotted form.
        boolean customerClass = !className.startsWith(AGENT_PACKAGE_ROOT);
        String dotClassName = className.replace('/', '.');
        // `current` always holds the latest bytes. Comparing it by reference with classfileBuffer
        // at the end shows whether any step changed the class.
        byte[] current = classfileBuffer;

        if (customerClass && awsRuntimeClassTransformer.shouldWeave(dotClassName)) {
            current = orSame(awsRuntimeClassTransformer.transform(loader, className, classBeingRedefined, protectionDomain, current), current);
        }
        if (customerClass && processColoringWeaver.shouldWeave(dotClassName)) {
            current = orSame(processColoringWeaver.transform(loader, className, classBeingRedefined, protectionDomain, current), current);
        }
        // There is no customerClass guard here: this is the only step that can also transform the
        // agent's own classes.
        if (testingFrameworkWeaver.shouldWeave(dotClassName)) {
            current = orSame(testingFrameworkWeaver.transform(loader, className, classBeingRedefined, protectionDomain, current), current);
        }
        if (customerClass && frameworkWeaver.shouldWeave(dotClassName)) {
            current = orSame(frameworkWeaver.transform(loader, className, classBeingRedefined, protectionDomain, current), current);
        }
        // This transformer runs on every non-agent class without a shouldWeave check. It runs
        // last, so it sees the output of every earlier weaver.
        if (customerClass) {
            current = orSame(customerClassTransformer.transform(loader, className, classBeingRedefined, protectionDomain, current), current);
        }

        // This is a reference comparison, so a weaver that returns a new array with identical
        // bytes still counts as a change.
        return current != classfileBuffer ? current : null;
    }

    private static byte[] orSame(byte[] transformed, byte[] current) {
        // Treating null as no change means a later weaver never receives null bytes.
        return transformed != null ? transformed : current;
    }

    private static String agentPackageRoot() {
        // Example: for the internal name "p/velradex/m/W", indexOf("velradex/") is 2 and 2 + 9 =
        // 11, so the root is "p/velradex/".
        String name = WeavingTransformer.class.getName().replace('.', '/');
        String root = "velradex/";
        return name.substring(0, name.indexOf(root) + root.length());
    }
}
