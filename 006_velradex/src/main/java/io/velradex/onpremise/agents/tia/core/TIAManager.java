package io.velradex.onpremise.agents.tia.core;

import lombok.Generated;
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

	private TIAConfiguration configuration;
	private ExcludedTestsDisctionary excludedTests = new ExcludedTestsDisctionary();
    private TestSelectionStatus testSelectionStatus;
	
	private final TestPackageTiaMatcher testPackageTiaMatcher;
    private final TestExclusionsProviderFactory testExclusionsProviderFactory;

	public TIAManager(TIAConfiguration configuration) {
		this(configuration, new TestExclusionsProviderFactory(new TestsMngmtServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy())));
    }

    public TIAManager(TIAConfiguration configuration, TestExclusionsProviderFactory testExclusionsProviderFactory) {
        this.testPackageTiaMatcher = new TestPackageTiaMatcher(this, configuration.getPackagesIncluded());
        this.configuration = configuration;
        this.testExclusionsProviderFactory = testExclusionsProviderFactory;
    }

    public void start() {
        initExcludedTests();

        if (this.testSelectionStatus == TestSelectionStatus.recommendedTests) {
            LOG.info("Selected tests will be executed according to recommendations");
        } else {
            LOG.info("Test selection is disabled (testSelectionStatus={})", testSelectionStatus);
        }
    }

    public void shutdown() {
        this.testPackageTiaMatcher.sendShutdownMessage();
    }

    public boolean isEnabled() {
        return !configuration.getTiaSettings().isDisabled();
    }

    public void initExcludedTests() {
        try {
            TestExclusionsProvider testExclusionsProvider = this.testExclusionsProviderFactory.create(configuration);
            TestExclusions testExclusions = testExclusionsProvider.provideTestExclusions();
            this.testSelectionStatus = testExclusions.getTestSelectionStatus();
            this.excludedTests = testExclusions.getExcludedTests();
        } catch (Throwable e) {
            String errorMsg = "Exception on init of excluded tests, TIA will be disabled";
            setTestSelectionStatus(TestSelectionStatus.error);
            AgentLifeCycle.notifyExceptionWarning(TIAManager.class, errorMsg, e);
        }
        notifyTestSelectionStatusOverride();
    }

    public boolean isTestExcluded(String className, String methodName) {
        return excludedTests.isExcluded(className, removeCucumberLineNumber(methodName));
    }

    public String removeCucumberLineNumber(String testName) {
        return CucumberNameHelper.getInstance().removeLineNumber(testName);
    }

    public Set<String> getClassExcludedMethods(String className) {
        return excludedTests.getClassMethods(className);
    }

    public TestFramework detectHiddenTestClass(ClassSignature classSig) {
        return excludedTests.getClassFramework(ClassNameConverter.binaryToClassName(classSig.getClassName()));
    }

    public void checkTestPackageIsIncluded(String testName) {
        if (!isEnabled() || !this.configuration.isUnitTestsStage()) {
            return;
        }
        this.testPackageTiaMatcher.checkTestPackageIsIncluded(testName);
    }

    public void notifyTransformError(String className, String error) {
        AgentLifeCycle.notifyWarningMsg(String.format("Instrumentation of class '%s' failed. Error: '%s'", className, error));
    }

    protected void notifyTestSelectionStatusOverride() {
        switch (this.testSelectionStatus) {
            case disabled:
            case recommendedTests:
                break;
            default:
                AgentLifeCycle.notifyWarningMsg(String.format("Test selection recommendations were ignored, reason: %s", this.testSelectionStatus));
                break;
        }
    }

    @Generated
    public TIAConfiguration getConfiguration() {
        return configuration;
    }

    @Generated
    public void setConfiguration(TIAConfiguration configuration) {
        this.configuration = configuration;
    }

    @Generated
    public ExcludedTestsDisctionary getExcludedTests() {
        return excludedTests;
    }

    @Generated
    public void setExcludedTests(ExcludedTestsDisctionary excludedTests) {
        this.excludedTests = excludedTests;
    }

    @Generated
    public TestSelectionStatus getTestSelectionStatus() {
        return testSelectionStatus;
    }

    @Generated
    public void setTestSelectionStatus(TestSelectionStatus testSelectionStatus) {
        this.testSelectionStatus = testSelectionStatus;
    }
}
