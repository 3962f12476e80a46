/*
 * Receives the calls woven into Cucumber runners and routes them to version-specific handlers on
 * one eagerly built singleton. Each public static entry point wraps the raw framework object in a
 * matching wrapper class. It then delegates to handlerV1 for the V1 paths or handlerV2 for the V2,
 * V23 and V56 paths. Each entry point catches Throwable around its delegation and reports it
 * instead of throwing into the test run; boolean and Object-returning hooks fall back to the
 * framework's own value. The TIAManager is stored through start, and most entry points run
 * ensureInitialized through getInitializedInstance before delegating.
 */
package io.velradex.onpremise.agents.integrations.cucumber;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders.TestIdBuilderFeatureV1;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders.TestIdBuilderFeatureV2;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders.TestIdBuilderV1;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders.TestIdBuilderV2;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers.CucumberV1FeatureWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.FeatureWrappers.CucumberV1RunnerWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioResultWrappers.RuntimeWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers.CucumberScenarioWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v1.ScenarioWrappers.ScenarioWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.PickleEventWrappers.PickleEventWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers.TestCaseFinishedWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2.TestCaseEventsWrappers.TestCaseStartedWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.FeatureWrappers.CucumberV5FeatureWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.Node$SkipResultWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleDescriptorWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers.GherkinMessagesPickleWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PickleWrappers.PickleWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseFinishedEventWrapper;
import io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5.PluginEventsWrappers.PluginTestCaseStartedEventWrapper;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import lombok.Getter;
import lombok.Setter;

import java.net.URI;
import java.util.List;
import java.util.Optional;

@Getter
public class CucumberWeavingHelper extends EventsDispatcherWrapper
{
	private static Logger LOG = LogFactory.getLogger(CucumberWeavingHelper.class);

	/**
	 * Built eagerly when the class initializes, so the handler choice below is made at that
	 * moment.
	 */
	private static final CucumberWeavingHelper INSTANCE = new CucumberWeavingHelper();

	/**
	 * Stays null until start or setTiaManagerForTestsOnly supplies a manager.
	 */
	private TIAManager tiaManager;

	/**
	 * handlerV1 can be replaced through its Lombok setter, while handlerV2 is fixed after
	 * construction.
	 */
	@Setter
    private WeavingHandlerV1 handlerV1;
    private WeavingHandlerV2 handlerV2;

	private CucumberWeavingHelper() {
        handlerV1 = createWeavingHandlerV1();
        handlerV2 = createWeavingHandlerV2();
    }

    private WeavingHandlerV2 createWeavingHandlerV2()
    {
        // sl.cucumberFeatureLevel, default false, is read only during construction, so setting it
        // after this class initializes has no effect. A value of true selects feature-level
        // handlers and false selects scenario-level ones.
        boolean runAsFeature = SystemPropertiesHelper.getBoolProperty("sl.cucumberFeatureLevel", false);
        if (runAsFeature) {
            return new WeavingHandlerFeatureV2(this, new TestIdBuilderFeatureV2());
        } else {
            return new WeavingHandlerScenarioV2(this, new TestIdBuilderV2());
        }
    }

    private WeavingHandlerV1 createWeavingHandlerV1()
    {
        // The same property and default as for V2, read separately, so both handlers are built at
        // the same level.
        boolean runAsFeature = SystemPropertiesHelper.getBoolProperty("sl.cucumberFeatureLevel", false);
        if (runAsFeature) {
            return new WeavingHandlerFeatureV1(this, new TestIdBuilderFeatureV1());
        } else {
            return new WeavingHandlerScenarioV1(this, new TestIdBuilderV1());
        }
    }

    public static CucumberWeavingHelper getInstance() {
		 return INSTANCE;
	}

	public static void start(TIAManager tiaManager) {
		// Only the first non-null manager sticks, and later calls are ignored. A null argument
		// leaves the field null, so a later call can still set it.
		if (INSTANCE.tiaManager == null) {
			INSTANCE.tiaManager = tiaManager;
		}
	}

	public static void handleCreatedFeature_V1(Object feature_V1) {
		try {
			LOG.info("Invoked handleCreatedFeature_V1");
			getInitializedInstance().handlerV1
					.addFeature(new CucumberV1FeatureWrapper(feature_V1));
		}
		catch (Throwable e) {
			reportException(e);
		}
	}

	public static void handleCreatedScenarioOrOutline_V1(Object scenario_v1) {
		try {
			LOG.info("Invoked handleCreatedScenarioOrOutline_V1");
			getInitializedInstance().handlerV1
						.addScenarioOrOutline(new ScenarioWrapper(scenario_v1));
		}
		catch (Throwable e) {
			reportException(e);
		}
	}

	/**
	 * On any failure, returns false. The woven code reads a nonzero result as a signal to return
	 * early, so in that case the scenario still runs.
	 */
	public static boolean notifyScenarioStart_V1(Object cucumberScenario) {
		try {
			return getInitializedInstance().handlerV1
					.handleScenarioStart(new CucumberScenarioWrapper(cucumberScenario));
		}
		catch (Throwable e) {
			reportException(e);
		}
		return false;
	}

	public static void notifyScenarioEnd_V1(Object cucumberScenario, Object runtime) {
		try {
			getInitializedInstance().handlerV1
					.handleScenarioEnd(new CucumberScenarioWrapper(cucumberScenario), new RuntimeWrapper(runtime));
		}
		catch (Throwable e) {
			reportException(e);
		}
	}

	public static void notifyFeatureEnd_V1(String uri, String featureName) {
		try {
            LOG.info("Invoked notifyFeatureEnd_V1");
            getInitializedInstance().handlerV1.handleFeatureEnd(uri, featureName);
		}
		catch (Throwable e) {
			reportException(e);
		}
	}

    /**
     * Overload for runner-level hooks: the wrapper extracts the uri and feature name, then the
     * same handleFeatureEnd as the string form runs.
     */
    public static void notifyFeatureEnd_V1(Object runner) {
        try {
            LOG.info("Invoked notifyFeatureEnd_V1");
            CucumberV1RunnerWrapper wrappedRunner = new CucumberV1RunnerWrapper(runner);
            getInitializedInstance().handlerV1.handleFeatureEnd(wrappedRunner.getUri(), wrappedRunner.getFeatureName());
        }
        catch (Throwable e) {
            reportException(e);
        }
    }

    public static void notifyScenarioStart_V2(Object testCaseStarted) {
        try {
            getInitializedInstance().handlerV2.
                    handleScenarioStart(new TestCaseStartedWrapper(testCaseStarted));
        }
        catch (Throwable e) {
            reportException(e);
        }
    }

    public static void notifyScenarioEnd_V2(Object testCaseFinished) {
        try {
            getInitializedInstance().handlerV2.
                    handleScenarioEnd(new TestCaseFinishedWrapper(testCaseFinished));
        }
        catch (Throwable e) {
            reportException(e);
        }
    }

    public static void notifyFeatureEnd_V23(Object feature) {
        try {
            LOG.info("Invoked notifyFeatureEnd_V23");
            getInitializedInstance().handlerV2.handleFeatureEnd(feature);
        }
        catch (Throwable e) {
            LOG.warn("Invoked notifyFeatureEnd_V23 - exception {}", e.getMessage());
            reportException(e);
        }
    }

    /**
     * V56 start and end events go to the same handlerV2 as V2, differing only in the plugin event
     * wrapper used.
     */
    public static void notifyScenarioStart_V56(Object testCaseStarted) {
        try {
            getInitializedInstance().handlerV2.
                    handleScenarioStart(new PluginTestCaseStartedEventWrapper(testCaseStarted));
        }
        catch (Throwable e) {
            reportException(e);
        }
    }

    public static void notifyScenarioEnd_V56(Object testCaseFinished) {
        try {
            getInitializedInstance().handlerV2.
                    handleScenarioEnd(new PluginTestCaseFinishedEventWrapper(testCaseFinished));
        }
        catch (Throwable e) {
            reportException(e);
        }
    }

    public static boolean handleSkipTest_V2(boolean matchFilters, Object pickleEvent) {
        try {
            // The wrapper is built even when matchFilters is false, so a failure here only reports
            // and returns the input unchanged.
            PickleEventWrapper wrapper = new PickleEventWrapper(pickleEvent);
            // A scenario the framework's filters already rejected stays rejected without
            // consulting the handler, so only true can become false. For example, true with a
            // handler answer of false returns false. If the handler throws, the assignment never
            // happens and the original true is returned.
            if (matchFilters) {
                matchFilters = getInitializedInstance().handlerV2.handleSkipScenario(wrapper);
            }
        }
        catch (Throwable e) {
            reportException(e);
        }

        return matchFilters;
    }

    public static boolean handleSkipTest_V56(boolean matchFilters, Object pickle) {
        try {
            PickleWrapper wrapper = new PickleWrapper(pickle);
            // Same rule as handleSkipTest_V2, applied through PickleWrapper.
            if (matchFilters) {
                matchFilters = getInitializedInstance().handlerV2.handleSkipScenario(wrapper);
            }
        }
        catch (Throwable e) {
            reportException(e);
        }

        return matchFilters;
    }

    public static Object handleShouldBeSkipped_V56(Object shouldBeSkippedOriginalResult, Object pickleDescriptor) {
        try {
            LOG.debug("Invoked handleShouldBeSkipped_V56 with parameters: originalResult:{}, pickleDescriptor: {}", shouldBeSkippedOriginalResult, pickleDescriptor);
            Node$SkipResultWrapper skipResultWrapper = new Node$SkipResultWrapper(shouldBeSkippedOriginalResult);
            // A result the framework already marked skipped is returned as is, before any feature
            // data is recorded or the handler is asked.
            if (skipResultWrapper.isSkipped()) {
                LOG.debug("Not checking Tia recommendations because test is already skipped");
                return shouldBeSkippedOriginalResult;
            }

            Object pickle = new PickleDescriptorWrapper(pickleDescriptor).getPickle();
            GherkinMessagesPickleWrapper pickleWrapper = new GherkinMessagesPickleWrapper(pickle);
            CucumberV5FeatureWrapper featureWrapper = new CucumberV5FeatureWrapper(pickleDescriptor);
            // Feature data is recorded before the skip decision, first with initFeatureData and
            // then with addFeatureData and the child count.
            if (featureWrapper.supportFeature()) {
                getInitializedInstance().handlerV2.initFeatureData(featureWrapper.getFeatureUri(), featureWrapper.getFeatureName());
                getInitializedInstance().handlerV2.addFeatureData(featureWrapper.getFeatureUri(), featureWrapper.getFeatureName(), featureWrapper.getChildrenSize());
            }
            // Only a true answer replaces the framework's result, with one built by
            // createSkipResultExcludedByTia. Otherwise, and on any Throwable, the original object
            // is returned unchanged.
            if (getInitializedInstance().handlerV2.handleShouldBeSkipped(pickleWrapper)) {
                Object invokeResult = skipResultWrapper.createSkipResultExcludedByTia();
                LOG.debug("handleShouldBeSkipped_V56 created Node$SkipResult: [{}]", invokeResult);
                return invokeResult;
            }
            return shouldBeSkippedOriginalResult;
        } catch (Throwable e) {
            reportException(e);
            return shouldBeSkippedOriginalResult;
        }
    }

	/**
	 * Overwrites tiaManager unconditionally, unlike start, and logs a warning on each call.
	 */
	public static void setTiaManagerForTestsOnly(TIAManager tiaManager) {
		LOG.warn("'setTiaManagerForTestsOnly' was called.");
		INSTANCE.tiaManager = tiaManager;
	}

	/**
	 * Static overload so the static hooks can report; the inherited three-argument form must also
	 * be static to be called from here.
	 */
	private static void reportException(Throwable e) {
		reportException(CucumberWeavingHelper.class, "Unexpected error", e);
	}

	/**
	 * ensureInitialized, inherited from the superclass chain, runs on every call; the entry points
	 * below that use getInstance skip it.
	 */
	private static CucumberWeavingHelper getInitializedInstance()
	{
		INSTANCE.ensureInitialized();
		return INSTANCE;
	}

	public boolean isJUnit5DiscoverRunWithoutExecutingTests() {
		// The answer depends on the frames on the calling thread's stack at the moment of the
		// call; JUnitDiscoverRunDetector decides from those frames.
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		return JUnitDiscoverRunDetector.isJUnit5DiscoverRunWithoutExecutingTests(stacktrace);
	}

	public static void addFeatureData(List pickleRunners, String featureName) {
	    // Uses getInstance, so ensureInitialized is not called, and this log line runs outside the
	    // try.
	    LOG.info("addFeatureData {}", featureName);
        try {
            getInstance().handlerV2.addFeatureData(pickleRunners, featureName);
        } catch (Throwable e) {
            LOG.warn("Invoked addFeatureData - exception {}", e.getMessage());
            reportException(e);
        }
    }

    public static void addFeaturesData(Object testNgRunner) {
        LOG.info("addFeaturesData");
        try {
            getInstance().handlerV2.addFeaturesData(testNgRunner);
        } catch (Throwable e) {
            LOG.warn("Invoked addFeaturesData - exception {}", e.getMessage());
            reportException(e);
        }
    }

    public static void initFeaturesData(Object testNgRunner) {
        LOG.info("initFeaturesData");
        try {
            getInstance().handlerV2.initFeaturesData(testNgRunner);
        } catch (Throwable e) {
            LOG.warn("Invoked initFeaturesData - exception {}", e.getMessage());
            reportException(e);
        }
    }

    /**
     * The parameter types match the (URI, Optional) stack that the visitor builds for the
     * initFeatureData cases.
     */
    public static void initFeatureData(URI uri, Optional<String> featureName) {
	    LOG.info("initFeatureData");
	    try {
	       getInstance().handlerV2.initFeatureData(uri, featureName);
        } catch (Throwable e) {
	        LOG.warn("Invoked initFeatureData - exception {}", e.getMessage());
	        reportException(e);
        }
    }

    public static void initFeatureDataV23(Object runner) {
        LOG.info("initFeatureDataV23");
        try {
            getInstance().handlerV2.initFeatureDataV23(runner);
        } catch (Throwable e) {
            LOG.warn("Invoked initFeatureDataV23 - exception {}", e.getMessage());
            reportException(e);
        }
    }
}
