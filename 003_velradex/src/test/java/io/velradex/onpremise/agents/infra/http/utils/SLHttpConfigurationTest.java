/*
 * Unit tests for SLHttpConfiguration: one checks the defaults returned when the related system
 * properties are unset, the other feeds collector URL variants through the sl.collectorUrl system
 * property and checks the normalized URL. Helpers save, set and restore system properties around
 * each case.
 */
package io.velradex.onpremise.agents.infra.http.utils;

import io.velradex.onpremise.agents.infra.http.api.SLHttpConfiguration;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

@Test(groups = { "UnitTest" })
public class SLHttpConfigurationTest {

	@Test
	public void getProperties_systemPropsNotSet_defaultValuesRetrurned() {

		// Assumes none of these sl.* properties are set in the test JVM; a set property would
		// change the expected values.
		Assert.assertEquals(SLHttpConfiguration.getConnectionTimeoutMsec(), 20000, wrongPropertyValue("sl.connectionTimeoutMS"));
		Assert.assertEquals(SLHttpConfiguration.getReadTimeoutMsec(), 30000, wrongPropertyValue("sl.readTimeoutMS"));
		Assert.assertEquals(SLHttpConfiguration.getReadResponseTimeoutMsec(), 30000, wrongPropertyValue("sl.readResponseTimeoutMS"));
		Assert.assertEquals(SLHttpConfiguration.getSocketConnectionTimeoutMsec(), 20000, wrongPropertyValue("sl.socketConnectionTimeoutMS"));
		Assert.assertEquals(SLHttpConfiguration.getMaxAttempts(), 5, wrongPropertyValue("sl.httpMaxAttempts"));
		Assert.assertEquals(SLHttpConfiguration.getAttemptInterval(), 5000, wrongPropertyValue("sl.httpAttemptInterval"));
		Assert.assertEquals(SLHttpConfiguration.getPrintableBodySize(), 1024, wrongPropertyValue("sl.maxPrintBodySize"));
		Assert.assertNull(SLHttpConfiguration.getHttpClientRootLog(), wrongPropertyValue("sl.httpDebugLog"));
		Assert.assertFalse(SLHttpConfiguration.isUseCustomClient(), wrongPropertyValue("sl.useCustomClient"));
		Assert.assertTrue(StringUtils.isNullOrEmpty(SLHttpConfiguration.getRequestLogsLocation()), wrongPropertyValue("sl.httpRequestsLogLocation"));

	}

	@DataProvider
	public static Object[][] collectorUrl() {
		return new Object[][] {
			{ "127.0.0.1:16500", "http://127.0.0.1:16500/api" },
			{ "localhost:16500/api", "http://localhost:16500/api" },
			{ "http://mycollector.example", "http://mycollector.example/api" },
			{ "https://mycollector.example", "https://mycollector.example/api" },
			{ "https://mycollector.example/api", "https://mycollector.example/api" },
		};
	}

	@Test(dataProvider = "collectorUrl")
	public void getCollectorUrl(String collectorUrlSystemProperty, String expected) {
		// arrange
		String originalSystemProperty = getAndSetNewSystemProperty("sl.collectorUrl", collectorUrlSystemProperty);

		// act-assert
		Assert.assertEquals(SLHttpConfiguration.getCollectorUrl(), expected);

		// tear down
		setOrClearSystemProperty("sl.collectorUrl", originalSystemProperty);
	}

	// Builds the assertion failure message naming the property under test.
	private String wrongPropertyValue(String propName) {
		return String.format("Wrong value of '%s':", propName);
	}

	// Returns the previous value, possibly null, so setOrClearSystemProperty can restore it; a
	// null newValue clears the property instead of setting it.
	private String getAndSetNewSystemProperty(String propertyName, String newValue) {
		String currentProperty = System.getProperty(propertyName);
		if (newValue != null) {
			System.setProperty(propertyName, newValue);
		}
		else {
			System.clearProperty(propertyName);
		}

		return currentProperty;
	}

	// A null value clears the property, matching a property that was unset before the test.
	private void setOrClearSystemProperty(String propertyName, String newValue) {
		if (newValue != null) {
			System.setProperty(propertyName, newValue);
		}
		else {
			System.clearProperty(propertyName);
		}
	}

}
