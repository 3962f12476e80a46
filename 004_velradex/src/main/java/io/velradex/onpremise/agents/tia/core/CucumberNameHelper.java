package io.velradex.onpremise.agents.tia.core;

import io.velradex.onpremise.agents.testevents.TestFramework;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Strips a trailing ":<digits>" line number from Cucumber test names so the same scenario matches
 * across runs.
 */
public class CucumberNameHelper {

    /**
     * The shared instance starts with removal off, so it strips only after
     * setFeatureEnabled(true).
     */
    private static final CucumberNameHelper INSTANCE = new CucumberNameHelper(false);

    private AtomicBoolean removeLineNumber = new AtomicBoolean();

    private AtomicBoolean featureEnabled = new AtomicBoolean(false);
    

    CucumberNameHelper(boolean removeLineNumber)
    {
        this.removeLineNumber.set(removeLineNumber);
    }

    public static CucumberNameHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * A null name returns null. For example "Login.valid user:12" becomes "Login.valid user", but
     * only when removal is on and Cucumber is running or is the framework.
     */
    public String removeLineNumber(String testName, boolean isCucumberRunning, TestFramework testFramework)
    {
        //if test name is null don't bother checking anything else
        if (testName == null)
        {
            return null;
        }
        //if we want to remove the line number and:
        // 1. cucumber is running
        // 2. test framework is cucumber
        if (isRemoveLineNumbers() && (isCucumberRunning || TestFramework.Cucumber.equals(testFramework)))
        {
            //remove the line number from the test name
            return testName.replaceAll(":\\d+$", "");
        }
        //if we are in any other case
        return testName;
    }

    public String removeLineNumber(String testName, TestFramework testFramework)
    {
        // Uses the global CucumberMonitor state, so a name can be stripped even when the framework
        // is null.
        return this.removeLineNumber(testName, CucumberMonitor.INSTANCE.isCucumberRunning(), testFramework);
    }

    public String removeLineNumber(String testName)
    {
        // With a null framework, stripping depends only on CucumberMonitor.
        return this.removeLineNumber(testName, null);
    }

    public String removeLineNumber(String testName, boolean isCucumber)
    {
        // Passing true forces Cucumber handling whatever CucumberMonitor reports.
        return this.removeLineNumber(testName,isCucumber ? TestFramework.Cucumber : null);
    }

    private boolean isRemoveLineNumbers()
    {
        // The constructor flag and the feature toggle are ORed, so either one turns removal on.
        return removeLineNumber.get() || isFeatureEnabled();
    }

    private boolean isFeatureEnabled()
    {
        return this.featureEnabled.get();
    }

    public void setFeatureEnabled(boolean toggleValue){
        this.featureEnabled.set(toggleValue);
    }

    public void disableFeatureToggle(){
        this.featureEnabled.set(false);
    }

}
