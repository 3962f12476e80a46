/*
 * Wraps Cucumber plugin events, held only as Object, so the agent can read a test case's line,
 * scenario name and feature URI, plus an event's timestamp, outcome and duration. Every value is
 * obtained by calling a getter by name through invokeObjectMethod. A started event yields its test
 * case, which goes into a new PluginTestCaseWrapper for the name and URI. The finished event
 * wrapper inherits this and also fetches the result, passing it to this package's ResultWrapper.
 * Timestamps go through InstantWrapper, which converts the event instant to epoch milliseconds.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.TestResult;

import java.net.URI;

public class PluginEventsWrappers {
    
    public static class PluginTestCaseWrapper extends AbstractObjectWrapper {

        /**
         * Methods
         * 
         * TestCase (io.cucumber.plugin.event)
         *   - int getLine()
         *   - String getName();
         *   - URI getUri();
         */
        private static final String GET_LINE = "getLine";
        private static final String GET_NAME = "getName";
        private static final String GET_URI = "getUri";
        private static final String TEST_CASE = "TestCase";
        

        public PluginTestCaseWrapper(Object wrappedObject) {
            super(wrappedObject);
        }
        
        public int getLine() {
                // The int cast unboxes the returned object, which must be an Integer.
                return (int)invokeObjectMethod(GET_LINE,
                                buildErrorMsg("getLine", TEST_CASE));
        }
        
        public String getScenarioName() {
               return (String)invokeObjectMethod(GET_NAME,
                                buildErrorMsg("getName", TEST_CASE));
        }
        
        public String getFeatureUri() {
            // The URI goes through FeatureNameResolver, so the feature key is the raw path when
            // there is one: file:/features/login.feature gives /features/login.feature, while an
            // opaque classpath:features/login.feature has no path and comes back whole.
            return FeatureNameResolver.resolveUriName(getUri());
        }

       protected URI getUri() {
            return (URI)invokeObjectMethod(GET_URI,
                            buildErrorMsg("getUri", TEST_CASE));
        }
    }
    
	public static class PluginTestCaseStartedEventWrapper extends AbstractObjectWrapper {
	    
		/**
		 * Methods
		 * 
		 * TestCaseEvent
		 *   - TestCase getTestCase
		 *   -  Instant getInstant
		 */
	    private static final String GET_TEST_CASE = "getTestCase";
	    private static final String GET_INSTANT = "getInstant";


		public PluginTestCaseStartedEventWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public Object getTestCase() {
			return invokeObjectMethod(GET_TEST_CASE,
					                  buildErrorMsg("testCase", "TestCaseEvent"));
		}
 	
        /**
         * Each call reads the instant again and converts it; an instant one second after the epoch
         * gives 1000.
         */
        public long getTimestamp() {
            Object instant = getInstant();
            return new InstantWrapper(instant).getEpochMilli();
        }
        
        public String getScenarioName() {
            // A new wrapper is built on each call, so the test case getter runs again for the name
            // and again for the URI.
            PluginTestCaseWrapper pluginTestCaseWrapper = new PluginTestCaseWrapper(getTestCase());
            return pluginTestCaseWrapper.getScenarioName();
         }
        
        public String getFeatureUri() {
            PluginTestCaseWrapper pluginTestCaseWrapper = new PluginTestCaseWrapper(getTestCase());
            return pluginTestCaseWrapper.getFeatureUri();
        }
        
        protected Object getInstant() {
               return invokeObjectMethod(GET_INSTANT,
                            buildErrorMsg("instant", "TestCaseEvent"));
        }
 	  }

    public static class PluginTestCaseFinishedEventWrapper extends PluginTestCaseStartedEventWrapper {
       
        private static Logger LOG = LogFactory.getLogger(PluginTestCaseFinishedEventWrapper.class);
        /**
         * Methods
         * 
         * TestCaseFinishedEvent
         *   - Result getResult
         */
        private static final String GET_RESULT = "getResult";

        public PluginTestCaseFinishedEventWrapper(Object wrappedObject) {
            super(wrappedObject);
        }

        /**
         * Any exception, including a missing result or a null status while mapping, is logged and
         * turned into FAILED so that reporting still gets an outcome.
         */
        public TestResult getTestResult() {
            try {
                return createResultWrapper().getTestResult();
            }catch(Exception e) {
                LOG.warn("set test result 'failed' due to exception", e);
                return TestResult.FAILED;
            }
        }
          

        public long getTestDuration() {
            // The Long from ResultWrapper is unboxed to long here, and exceptions are not caught
            // as they are in getTestResult.
            return createResultWrapper().getTestDuration();
        }
        
        private ResultWrapper createResultWrapper() {
           return new ResultWrapper(invokeObjectMethod(GET_RESULT,
                   buildErrorMsg("result")));
       }
    
    }
    
    public static class InstantWrapper extends AbstractObjectWrapper {
        
        /**
         * Methods
         *   - toEpochMilli
         */
        private static final String TO_EPOCH_MILLI = "toEpochMilli";

        public InstantWrapper(Object wrappedObject) {
            super(wrappedObject);
        }
        
        public long getEpochMilli() {
            return (long)invokeObjectMethod(TO_EPOCH_MILLI,
                                             buildErrorMsg("toEpochMilli", "Instant"));
        }
   
    }
   
  
}
