/*
 * Coordinates test selection. start loads exclusions through a provider built from the
 * configuration, records the resulting selection status and logs whether recommendations apply.
 * The exclusion lookups read the ExcludedTestsDisctionary installed by that load. Before loading,
 * the dictionary is empty, so nothing is excluded. Package checks go to a TestPackageTiaMatcher
 * built around this manager, and shutdown tells it to send its shutdown message.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.lombok.Getter;
import io.velradex.dependencies.lombok.Setter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.TestFramework;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.exclusions.TestExclusions;
import io.velradex.onpremise.agents.tia.core.exclusions.TestExclusionsProvider;
import io.velradex.onpremise.agents.tia.core.exclusions.TestExclusionsProviderFactory;

import java.util.Set;

public class TIAManager {

    private static final Logger LOG = LogFactory.getLogger(TIAManager.class);
    @Getter @Setter
    private TIAConfiguration configuration;
    @Getter @Setter
    private ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
    @Getter @Setter
    private TestSelectionStatus testSelectionStatus;
    private final TestPackageTiaMatcher testPackageTiaMatcher;
    private final TestExclusionsProviderFactory testExclusionsProviderFactory;

    public TIAManager(TIAConfiguration configuration) {
        // Builds the default factory around a service handler that uses the token, server and
        // proxy from the configuration.
        this(configuration, new TestExclusionsProviderFactory(new TestsMngmtServiceHandler(configuration.getToken(), configuration.getServer(),
                configuration.getProxy())));
    }

    public TIAManager(TIAConfiguration configuration, TestExclusionsProviderFactory testExclusionsProviderFactory) {
        // The matcher is built once from packagesIncluded; a later setConfiguration does not
        // rebuild it.
        testPackageTiaMatcher = new TestPackageTiaMatcher(this, configuration.getPackagesIncluded());
        this.configuration = configuration;
        this.testExclusionsProviderFactory = testExclusionsProviderFactory;
    }

    public void start() {
        initExcludedTests();
        if (testSelectionStatus == TestSelectionStatus.recommendedTests) {
            LOG.info("Selected tests will be executed according to recommendations");
        } else {
            LOG.info("Test selection is disabled (testSelectionStatus={})", testSelectionStatus);
        }
    }

    public void shutdown() {
        this.testPackageTiaMatcher.sendShutdownMessage();
    }


    public boolean isEnabled()
    {
        return !configuration.getTiaSettings().isDisabled();
    }

    public void initExcludedTests() {
        try {
            TestExclusionsProvider testExclusionsProvider = testExclusionsProviderFactory.create(configuration);
            TestExclusions testExclusions = testExclusionsProvider.provideTestExclusions();
            // Status and dictionary are replaced only when the provider returns. On failure the
            // previous dictionary stays while the status becomes error.
            testSelectionStatus = testExclusions.getTestSelectionStatus();
            excludedTests = testExclusions.getExcludedTests();
        } catch (Throwable e) {
            String errorMsg = "Exception on init of excluded tests, TIA will be disabled";
            setTestSelectionStatus(TestSelectionStatus.error);
            AgentLifeCycle.notifyExceptionWarning(TIAManager.class, errorMsg, e);
        }

        // Runs after both success and failure, so an error status always produces a warning.
        notifyTestSelectionStatusOverride();
    }

    public boolean isTestExcluded(String className, String methodName)
    {
        // Only the method name is stripped. Stripping happens when the helper's flags allow it and
        // CucumberMonitor reports Cucumber running.
        return excludedTests.isExcluded(className, removeCucumberLineNumber(methodName));
    }

    public String removeCucumberLineNumber(String testName)
    {
        return CucumberNameHelper.getInstance().removeLineNumber(testName);
    }

    public Set<String> getClassExcludedMethods(String className) {
        return excludedTests.getClassMethods(className);
    }

    public TestFramework detectHiddenTestClass(ClassSignature classSig) {
        // The binary class name is converted before lookup; the result is null when the class has
        // no excluded tests.
        return excludedTests.getClassFramework(ClassNameConverter.binaryToClassName(classSig.getClassName()));
    }

    public void checkTestPackageIsIncluded(String testName) {
        // A disabled TIA returns first; a non-default stage returns next.
        if (!isEnabled()) {
            return;
        }

        if (!configuration.isDefaultTestStage()) {
            //don't check packages when not running the main (default) tests stage
            return;
        }

        testPackageTiaMatcher.checkTestPackageIsIncluded(testName);
    }

    public void notifyTransformError(String className, String error) {
        AgentLifeCycle.notifyWarningMsg(String.format("Instrumentation of class '%s' failed. Error: '%s'", className, error));
    }

    protected void notifyTestSelectionStatusOverride() {
        // disabled and recommendedTests are expected outcomes. Any other status, error included,
        // triggers a warning that names it.
        switch (testSelectionStatus) {
            case disabled:
            case recommendedTests:
                return;
            default:
                AgentLifeCycle.notifyWarningMsg(
                        String.format("Test selection recommendations were ignored, reason: %s", testSelectionStatus));
        }
    }
}
