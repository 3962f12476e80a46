/*
 * Checks that LogLevelToStringFormatter formats a value only when the requested level is enabled
 * by the sl.log.level property and returns an empty string otherwise. For example, DEBUG output
 * under info gives "", and DEBUG under debug gives non-empty text. In the printer cases, the
 * mocked Printer returns a fixed value, so a matching result shows that the formatter's output
 * comes from the printer.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;
import io.velradex.onpremise.agents.infra.logging.Printer;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;

public class LogLevelToStringFormatterTest {

	private List<Integer> collection =  Arrays.asList(1,2,3,4,5);

	@After
	public void resetProperties(){
		// Removes the level property after every test, so each test sees only the level it sets.
		System.clearProperty("sl.log.level");
	}

	@Test
	public void toStringCollection_inputDebugLevelInfoLogLevel_returnsEmptyString(){
		System.setProperty("sl.log.level", "info");

		Assert.assertEquals("", LogLevelToStringFormatter.toString(Level.DEBUG, collection));
	}

	@Test
	public void toStringCollection_inputDebugLevelDebugLogLevel_returnsCollectionString(){
		System.setProperty("sl.log.level", "debug");
		Assert.assertNotEquals("", LogLevelToStringFormatter.toString(Level.DEBUG, collection));
	}

	@Test
	public void toStringWithPrinter_sameInputAndLogLevel_valuePrinted(){
		String value = "value";

		System.setProperty("sl.log.level", "info");

		Assert.assertEquals(value, LogLevelToStringFormatter.toString(Level.INFO, mockPrinter(value), value));
	}

	@Test
	public void toStringWithPrinter_inputDebugLevelInfoLogLevel_returnsEmptyString(){
		String value = "value";

		System.setProperty("sl.log.level", "info");

		Assert.assertEquals("", LogLevelToStringFormatter.toString(Level.DEBUG, mockPrinter(value), value));
	}

	/**
	 * Stub that returns the given value for any string argument, so the expected output is known
	 * in advance.
	 */
	private Printer<String> mockPrinter(String value){
		Printer<String> printer = Mockito.mock(Printer.class);
		Mockito.when(printer.toString(Matchers.anyString())).thenReturn(value);
		return printer;
	}

}
