/*
 * Maps agent property names to "ci."-prefixed names when CI mode is on, and reads or writes JVM
 * system properties through that mapping. getProperty and setProperty both pass the name through
 * convertToCIPropertyIfRelevant, which checks useCIProperties again on every call, so a change to
 * the activation property takes effect on the next read or write.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenTruncated;

import io.velradex.dependencies.org.slf4j.Logger;

public class CIProps {

	public static final String CI_PREFIX = "ci.";

	public static final String CI_SL_PROPS_ACTIVE = CI_PREFIX + "sl.propertiesActive";

	private static final String CI_TEST_LISTENER_SHADING_PREFIX = "test.io.velradex.";

	private static Logger LOG = LogFactory.getLogger(CIProps.class);

	public static String toCIPropertyName(String slPropertyName)
	{
		// For example "sl.token" becomes "ci.sl.token".
		return CI_PREFIX + slPropertyName;
	}

	public static boolean isCIProperty(String propertyName)
	{
		return propertyName.startsWith(CI_PREFIX);
	}

	public static String getProperty(String slPropertyName)
	{
		String actualPropName = convertToCIPropertyIfRelevant(slPropertyName);
		// The message also appears when the caller passed a name that already starts with "ci.",
		// since the check looks at the result and not at whether a mapping happened.
		if(isCIProperty(actualPropName))
		{
			LOG.info("Using CI property '{}'", actualPropName);
		}

		return System.getProperty(actualPropName);
	}

	public static void setProperty(String slPropertyName, String propValue)
	{
		String actualPropName = convertToCIPropertyIfRelevant(slPropertyName);
		// The check uses the caller's name, not the mapped one, so the token value is truncated in
		// the log whether or not it was mapped to its "ci." form.
		if("sl.token".equals(slPropertyName))
		{
			LOG.info("Setting property '{}' to '{}'", actualPropName, TokenTruncated.truncate(propValue));
		}
		else
		{
			LOG.info("Setting property '{}' to '{}'", actualPropName, propValue);
		}
		System.setProperty(actualPropName, propValue);
	}

	public static String convertToCIPropertyIfRelevant(String slPropertyName)
	{
		if(useCIProperties())
			return toCIPropertyName(slPropertyName);
		return slPropertyName;
	}
	
	/**
	 * True only when "ci.sl.propertiesActive" is "true" (any case) and this class was loaded under
	 * the "test.io.velradex." package prefix; otherwise plain names are used.
	 */
	public static boolean useCIProperties()
	{
		String value = System.getProperty(CI_SL_PROPS_ACTIVE);
		if((value == null) || (!"true".equalsIgnoreCase(value)))
			return false;
		
		return CIProps.class.getName().startsWith(CI_TEST_LISTENER_SHADING_PREFIX);
	}

}
