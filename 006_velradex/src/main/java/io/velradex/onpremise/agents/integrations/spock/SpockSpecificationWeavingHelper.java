/*
 * Hooks Spock feature runs into the test-event pipeline. shouldExecuteFeature reads the reflective
 * kind of each method about to run. For a feature it reports a start, then either lets the feature
 * run or reports it skipped, and afterFeatureInvoke later reports the end with a pass or fail
 * result. Both paths build the test name the same way, from the feature's parent package and class
 * and the current iteration, so start and end events match. The dispatcher is initialized lazily
 * on the first feature or spec-execution call.
 */
package io.velradex.onpremise.agents.integrations.spock;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.core.ExternalTestId;
import io.velradex.onpremise.agents.integrations.core.TestType;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testevents.TestResult;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.AllArgsConstructor;
import lombok.Getter;

public class SpockSpecificationWeavingHelper extends EventsDispatcherWrapper {

    private static final Logger LOG = LogFactory.getLogger(SpockSpecificationWeavingHelper.class);

    private static final SpockSpecificationWeavingHelper INSTANCE = new SpockSpecificationWeavingHelper();

    /**
     * Each constant is compared with the toString() of the method info's 'kind' field; any other
     * kind is let through without reporting.
     */
    private static final String METHOD_KIND_FEATURE = "FEATURE";
    private static final String METHOD_KIND_INITIALIZER = "INITIALIZER";
    private static final String METHOD_KIND_SPEC_EXECUTION = "SPEC_EXECUTION";

    private final TIAManager tiaManager = AgentContext.getTiaManager();
    private final CustomerIgnoredTestsManager customerIgnoredTestsManager = CustomerIgnoredTestsManager.getInstance();

    /**
     * Set after the first ensureInitialized call, so later features skip that call.
     */
    private boolean initialized = false;

    public static SpockSpecificationWeavingHelper getInstance(){
        return INSTANCE;
    }

    /**
     * Returns false only when a feature is skipped. A null method info, a non-feature kind or any
     * thrown error leaves the method to run, so an agent fault here never stops a test.
     */
    public boolean shouldExecuteFeature(Object context, Object target, Object methodInfo, Object []arguments){
        if (methodInfo == null) {
            return true;
        }

        try{
            String methodKind = getMethodKind(methodInfo);
            if (METHOD_KIND_FEATURE.equals(methodKind)) {
                return processFeature(context, methodInfo, arguments);
            }
            else if (METHOD_KIND_SPEC_EXECUTION.equals(methodKind)) {
                processSpecExecution(methodInfo, context);
            }
            return true;
        } catch (Throwable throwable){
            LOG.error("Spock helper 'shouldExecuteFeature' error", throwable);
            return true;
        }
    }

    private void processSpecExecution(Object methodInfo, Object context){
        ensureDispatcherInitialized();
    }

    private boolean processFeature(Object context, Object methodInfo, Object []args) {
        // init dispatcher (once)
        ensureDispatcherInitialized();
        // The feature info hangs off the method info's 'feature' field; its parent and its feature
        // method supply the names used below.
        Object featureInfo = ReflectionUtils.getFieldSafe(methodInfo, "feature");
        CompositeTestName testName = testPureName(featureInfo, context);

        // The ignore list is matched on the raw method name, not the iteration display name, so
        // every iteration of an ignored feature is skipped.
        boolean isCustomerSkipped = customerIgnoredTestsManager.isIgnored(testName.fullMethodName());
        if (isCustomerSkipped){
            handleTestSkip(testName.fullTestName(), ExternalTestId.NONE, TestFramework.Spock, TestType.UNSET.typeForApi());
            return false;
        }

        handleTestStart(testName.fullTestName(), ExternalTestId.NONE, TestFramework.Spock, TestType.UNSET.typeForApi());

        // The class argument is a fixed string; the full test name already holds package and
        // class. An excluded test gets an end with SKIPPED and zero duration right after its
        // start, which closes its lifecycle.
        boolean tiaExcluded = tiaManager.isTestExcluded("no_class_test", testName.fullTestName());
        if(tiaExcluded){
            handleTestEnd(testName.fullTestName(), TestResult.SKIPPED, 0);
        }

        return !tiaExcluded;
    }

    /**
     * The method returns fully qualified 'pure' test name along with 'pure' method name
     */
    private CompositeTestName testPureName(Object featureInfo, Object context) {
        Object featureParent = ReflectionUtils.getFieldSafe(featureInfo, "parent");
        String pckg = (String) ReflectionUtils.getFieldSafe(featureParent, "pkg");
        String className = (String) ReflectionUtils.getFieldSafe(featureParent, "name");
        // With an iteration present, both names come from it; otherwise both fall back to the
        // feature method name. Example: package demo, class CalcSpec, iteration 'adds' displayed
        // as 'adds [a: 1]' gives the test name demo.CalcSpec.adds [a: 1] and the method name
        // demo.CalcSpec.adds.
        Object currentIteration = ReflectionUtils.getFieldSafe(context, "currentIteration");
        String methodName = currentIteration != null ?
                (String) ReflectionUtils.getFieldSafe(currentIteration, "name") :
                extractFeatureMethodName(featureInfo);
        String methodDisplayName = currentIteration != null ?
                fetchIterationDisplayName(currentIteration) :
                extractFeatureMethodName(featureInfo);
        return new CompositeTestName(pckg, className, methodName, methodDisplayName);
    }
    private String extractFeatureMethodName(Object featureInfo){
        Object methodInfo = ReflectionUtils.getFieldSafe(featureInfo, "featureMethod");
        return (String) ReflectionUtils.getFieldSafe(methodInfo, "name");
    }
    private String fetchIterationDisplayName(Object currentIteration){
        return ReflectionUtils.invokeInstanceMethodSafe(currentIteration, "getDisplayName", "<iteration-display-name>", "error calling getDisplayName");
    }

    /**
     * A null 'kind' field makes toString throw; shouldExecuteFeature catches that and lets the
     * method run.
     */
    private String getMethodKind(Object methodInfo){
        Object methodKind = ReflectionUtils.getFieldSafe(methodInfo, "kind");
        methodKind.toString();
        return methodKind.toString();
    }

    @AllArgsConstructor
    @Getter
    private static class CompositeTestName{
        private final String pckg;
        private final String className;
        private final String methodName;
        private final String methodDisplayName;
        String fullClassName(){
            return pckg + "." + className;
        }
        /**
         * The display name wins when it is set, so parameterized iterations report distinct names,
         * while fullMethodName always uses the raw method name.
         */
        String testName() { return (methodDisplayName != null)? methodDisplayName : methodName; }
        String fullTestName(){
            return pckg + "." + className + "." + testName();
        }
        String fullMethodName(){
            return pckg + "." + className + "." + methodName;
        }
    }

    /**
     * Does not call ensureDispatcherInitialized; the start path for the same feature does.
     */
    public void afterFeatureInvoke(Object context, long duration) {

        // Here the feature comes from the context's 'currentFeature' field rather than from a
        // method info, but testPureName builds the name exactly as it does at start.
        Object featureInfo = ReflectionUtils.getFieldSafe(context, "currentFeature");
        Object errorInfoCollector = ReflectionUtils.getFieldSafe(context, "errorInfoCollector");

        CompositeTestName testName = testPureName(featureInfo, context);

        // true is passed as the default value; an empty error collector means PASSED, anything
        // else means FAILED.
        boolean noErrors = ReflectionUtils.invokeInstanceMethodSafe(errorInfoCollector, "isEmpty", true, "<error-fetching-test-results>");

        TestResult testResult = noErrors ? TestResult.PASSED : TestResult.FAILED;

        handleTestEnd(testName.fullTestName(), testResult, duration);

    }

    private void ensureDispatcherInitialized() {
        if (!initialized){
            ensureInitialized();
            initialized = true;
        }
    }

}
