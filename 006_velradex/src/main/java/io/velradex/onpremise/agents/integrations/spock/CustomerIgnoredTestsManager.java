/*
 * Collects the names of skipped Spock elements in one shared set and reports each skip at two
 * points. specElementSkipped is woven into Spock's skip calls: it adds the name and sends a
 * customer-ignored event the first time a name is seen. nodeTestTaskCompleted runs later, when the
 * JUnit platform finishes a node. It looks names up through isIgnored and passes matches to
 * SpockSpecificationWeavingHelper as skipped tests. A node is reported only if its skip was
 * recorded before its completion. Both woven entry points catch every Throwable, so the test run
 * goes on.
 */
package io.velradex.onpremise.agents.integrations.spock;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.events.cockpit.TestsIgnoredByCustomerEvent;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.tests.IgnoredTestsUtils;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Spock specs ("pkg.Class") and features ("pkg.Class.feature") that the customer skipped (e.g.
 * with @Ignore): each is reported once as ignored by the customer, and as a skipped test when the
 * JUnit platform completes its node without running it.
 */
public class CustomerIgnoredTestsManager {

    private static final Logger LOG = LogFactory.getLogger(CustomerIgnoredTestsManager.class);

    /**
     * Single instance shared by the static woven entry points and any caller of getInstance.
     */
    private static final CustomerIgnoredTestsManager INSTANCE = new CustomerIgnoredTestsManager();

    private static final String IGNORE_SOURCE = "Spock skip";

    /**
     * Concurrent set, because specs may be skipped and completed on different threads.
     */
    private final Set<String> ignoredTests = ConcurrentHashMap.newKeySet();

    public static CustomerIgnoredTestsManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param fullMethodName "pkg.Class.feature"; also ignored when its whole spec is
     */
    public boolean isIgnored(String fullMethodName) {
        // For "com.acme.LoginSpec.logs in", classEnd points at the last dot, so the spec name
        // "com.acme.LoginSpec" is also checked. A name with no dot (-1) or only a leading dot (0)
        // is matched only as a whole.
        int classEnd = fullMethodName.lastIndexOf('.');
        return ignoredTests.contains(fullMethodName)
                || (classEnd > 0 && ignoredTests.contains(fullMethodName.substring(0, classEnd)));
    }

    /**
     * Woven into SpecElementInfo.skip / setSkipped (a SpecInfo or a FeatureInfo).
     */
    public static void specElementSkipped(Object specElementInfo, boolean skipped) {
        // Spock 1's setSkipped(false) un-skips an element, so only real skips are recorded.
        if (!skipped || specElementInfo == null) {
            return;
        }
        try {
            // An element counts as a feature only when its featureMethod field reads non-null;
            // anything else is named as a spec.
            boolean isFeature = ReflectionUtils.getFieldSafeSilent(specElementInfo, "featureMethod") != null;
            String testName = isFeature ? featureName(specElementInfo) : specName(specElementInfo);
            // add returns false for a name already present, so repeated skip calls log and notify
            // only once.
            if (testName != null && INSTANCE.ignoredTests.add(testName)) {
                LOG.info("Spock {} '{}' is skipped by the customer", isFeature ? "feature" : "spec", testName);
                // A feature is reported with method scope and a spec with class scope.
                AgentLifeCycle.notifyEvent(new TestsIgnoredByCustomerEvent(IgnoredTestsUtils.createCustomerIgnoredTest(testName,
                        isFeature ? IgnoredTestsUtils.METHOD_SCOPE : IgnoredTestsUtils.CLASS_SCOPE, IGNORE_SOURCE, null), 0L));
            }
        } catch (Throwable e) {
            // Throwable is caught so a failure here never breaks the woven Spock skip method.
            EventsDispatcherWrapper.reportException(CustomerIgnoredTestsManager.class, "Failed to record a skipped Spock element", e);
        }
    }

    /**
     * Woven into the JUnit platform's NodeTestTask.reportCompletion: a Spock feature node (or spec
     * node, for all its features) skipped because the customer ignored it is reported as skipped.
     */
    public static void nodeTestTaskCompleted(Object nodeTestTask) {
        try {
            // Fields are read silently: a missing field gives null and the method returns at the
            // check below.
            Object skipResult = ReflectionUtils.getFieldSafeSilent(nodeTestTask, "skipResult");
            Object testDescriptor = ReflectionUtils.getFieldSafeSilent(nodeTestTask, "testDescriptor");
            // Continues only for Spock descriptors whose skip result says skipped; if calling
            // isSkipped fails, the default false ends the method.
            if (skipResult == null || testDescriptor == null || !testDescriptor.getClass().getName().startsWith("org.spockframework.")
                    || !Boolean.TRUE.equals(ReflectionUtils.invokeInstanceMethodSafe(skipResult, "isSkipped", false, "error calling isSkipped"))) {
                return;
            }
            Object nodeInfo = ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getNodeInfo", null, "error calling getNodeInfo");
            if (nodeInfo == null) {
                return;
            }
            // A spec node's info holds a features collection; without one, the node info is taken
            // to be the feature itself.
            Collection<?> features = ReflectionUtils.getFieldSafeSilent(nodeInfo, "features");
            if (features == null) {
                reportIfIgnored(featureName(nodeInfo));
            } else {
                // Every feature of a skipped spec is checked; features of an ignored spec match
                // through isIgnored's spec-name fallback.
                for (Object feature : features) {
                    reportIfIgnored(featureName(feature));
                }
            }
        } catch (Throwable e) {
            EventsDispatcherWrapper.reportException(CustomerIgnoredTestsManager.class, "Failed to report a skipped Spock node", e);
        }
    }

    private static void reportIfIgnored(String testName) {
        // Nodes skipped for other reasons are not in the set and are not reported here.
        if (testName != null && INSTANCE.isIgnored(testName)) {
            SpockSpecificationWeavingHelper helper = SpockSpecificationWeavingHelper.getInstance();
            // The helper is set up first, because ignored features never reach
            // PlatformSpecRunner.invoke and this may be its first use.
            helper.ensureInitialized();
            helper.handleTestSkip(testName, ExternalTestId.NONE, TestFramework.Spock, TestType.UNSET.typeForApi());
        }
    }

    /**
     * "pkg.Class" of a SpecInfo.
     */
    private static String specName(Object specInfo) {
        String pkg = ReflectionUtils.getFieldSafeSilent(specInfo, "pkg");
        String className = ReflectionUtils.getFieldSafeSilent(specInfo, "name");
        // Example: pkg "com.acme" and name "LoginSpec" give "com.acme.LoginSpec"; a null class
        // name gives null, and callers then skip the element.
        return className == null ? null : pkg + "." + className;
    }

    /**
     * "pkg.Class.feature method name" of a FeatureInfo, as SpockSpecificationWeavingHelper names it.
     */
    private static String featureName(Object featureInfo) {
        Object featureMethod = ReflectionUtils.getFieldSafeSilent(featureInfo, "featureMethod");
        Object spec = ReflectionUtils.getFieldSafeSilent(featureInfo, "parent");
        // Without both the feature method and its parent spec no name can be built, so null is
        // returned.
        if (featureMethod == null || spec == null) {
            return null;
        }
        // Example: spec "com.acme.LoginSpec" and method name "logs in" give
        // "com.acme.LoginSpec.logs in".
        return specName(spec) + "." + ReflectionUtils.getFieldSafeSilent(featureMethod, "name");
    }
}
