/*
 * Holds the web-application deployment locations the agent has found: one location value used for
 * JBoss and, when running on Tomcat, a list of Tomcat locations added one at a time.
 * initJbossLocation fills in a default under the working directory only if no value was provided.
 * isEmpty reports whether neither source holds anything.
 */
package io.velradex.onpremise.agents.commons.defaultfiles;

import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode
public class WebAppSettings {

	private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();


	/**
	 * Joined onto the working directory by initJbossLocation, giving a path ending in
	 * standalone/deployments with the platform separator.
	 */
	public static final String JBOSS_DEFAULT_WEBAPP_LOCTAION = "standalone" + File.separator + "deployments";

	private String webappLocationPropValue;
	private List<String> tomcatWebappLocations;

	private boolean runningOnTomcat = false;

	/**
	 * The list is created on first use, so it stays null until a location is added; isEmpty treats
	 * a null list and an empty one alike.
	 */
	public void addLocation(String value) {
		if (tomcatWebappLocations == null) {
			tomcatWebappLocations = new ArrayList<>();
		}
		tomcatWebappLocations.add(value);
	}

	public void initJbossLocation() {
		if (StringUtils.isNullOrEmpty(webappLocationPropValue)) {
			webappLocationPropValue = PathUtils.join(DefaultDirs.WORKING_DIR, JBOSS_DEFAULT_WEBAPP_LOCTAION);
			CONSOLE_LOG.info("Using default webappLocation '{}' for JBOSS", webappLocationPropValue);
		} else {
			CONSOLE_LOG.info("Using provided webappLocation '{}' for JBOSS", webappLocationPropValue);
		}
	}

	public boolean isEmpty() {
		return StringUtils.isNullOrEmpty(webappLocationPropValue) &&
				(tomcatWebappLocations == null || tomcatWebappLocations.isEmpty());
	}

	@Override
	public String toString() {
		// The Tomcat list is printed only in the Tomcat case; otherwise only the single location
		// value is shown.
		if (runningOnTomcat) {
			return String.format("tomcatWebappLocations=%s, webappLocation=%s", tomcatWebappLocations, webappLocationPropValue);
		}
		return String.format("webappLocation=%s", webappLocationPropValue);
	}

}
