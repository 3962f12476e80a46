/*
 * Reaches the pickle event and the result inside Cucumber test case events held only as Object. A
 * started event wrapper reads its testCase field and wraps it, and the test case wrapper then
 * reads the pickleEvent field, which is returned unwrapped. The finished event wrapper inherits
 * that path and adds the result field, which it hands to the ResultWrapper of this package for
 * status and duration.
 */
package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;
import io.velradex.onpremise.agents.testevents.TestResult;

public class TestCaseEventsWrappers {

	public static class TestCaseWrapper extends AbstractObjectWrapper {

		/**
		 *  fields
		 *
		 *  TestCase
		 *    - final Integer line;
		 *    - final String id;
		 *    - final String name;
		 *    - final URI uri;
		 *    - final PickleEvent pickleEvent;
		 */
		private static final String PICLE_EVENT = "pickleEvent";

		public TestCaseWrapper(Object wrappedObject) {
			super(wrappedObject);
		}
		
		public Object getPickleEvent() {
			return getObjectField(PICLE_EVENT);
		}
	}

	public static class TestCaseStartedWrapper extends AbstractObjectWrapper {

		/**
		 *   fields
		 *
		 *  TestCaseStarted
		 *    - final TestCase testCase;
		 */
		private static final String TEST_CASE = "testCase";

		public TestCaseStartedWrapper(Object wrappedObject) {
			super(wrappedObject);
		}
		
		public Object getPickleEvent() {
			TestCaseWrapper testCaseWrapper = new TestCaseWrapper(getObjectField(TEST_CASE));
			return testCaseWrapper.getPickleEvent();
		}
	}

	public static class TestCaseFinishedWrapper extends TestCaseStartedWrapper {
	    
	    private static Logger LOG = LogFactory.getLogger(TestCaseFinishedWrapper.class);

		/**
		 *
		 *  fields
		 *
		 *  TestCaseFinished
		 *    - final TestCase testCase;
		 *    - final long timeStampMillis;
		 *    - final Result result;
		 */
		private static final String RESULT = "result";

		public TestCaseFinishedWrapper(Object wrappedObject) {
			super(wrappedObject);
		}

		public TestResult getTestResult() {
		    // Any exception while reading or mapping the result, such as a missing result field or
		    // a null status, is logged as a warning and reported as FAILED, so a broken result
		    // does not stop the caller.
		    try {
		        return createResultWrapper().getTestResult();
		    }catch(Exception e) {
		        LOG.warn("set test result 'failed' due to exception", e);
		        return TestResult.FAILED;
		    }
		}

		/**
		 * Unlike getTestResult, this does not catch exceptions, so a failure while reading the
		 * result reaches the caller.
		 */
		public Long getTestDuration() {
            return createResultWrapper().getTestDuration();
        }
		

	    private ResultWrapper createResultWrapper() {
	        return new ResultWrapper(getObjectField(RESULT));
	    }

	}

}
