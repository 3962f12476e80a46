/*
 * Turns the agent argument string into system properties and web-app settings, then decides
 * whether the agent may run by requiring both a valid token and a build session id. execute()
 * fixes the order: read the properties file, copy sl properties from the agent arguments, detect
 * the web-app location and JBoss, resolve the token, then delegate to BuildSessionIdResolver.
 * Token storage, the logger and the token-data accessors come from SLBaseSettings. A false result
 * is always preceded by an error log saying the agent is disabled.
 */
package io.velradex.onpremise.agents.bootstrapping.settings;

import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.commons.defaultfiles.WebAppSettings;
import io.velradex.onpremise.agents.commons.defaultfiles.tomcat.TomcatWebappPathDetector;
import io.velradex.onpremise.agents.commons.main.AgentOptions;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;
import lombok.Getter;

public class SLSettings extends SLBaseSettings {

    public static final String JBOSS_MODULES_PKGS_PROPERTY = "jboss.modules.system.pkgs";
    public static final String VELRADEX_PKG = "io.velradex";
    final static String VELRADEX_DISABLED = "VelraDex is disabled";

    private final DefaultFileResolver defaultFilesResolver = new DefaultFileResolver();
    private final TomcatWebappPathDetector tomcatPathDetector = new TomcatWebappPathDetector();
    @Getter
    private WebAppSettings webAppSettings = new WebAppSettings();
    @Getter
    private AgentOptions agentOptions;

    public SLSettings(String agentArgs) {
        // The argument string is parsed once here; execute later reads the parsed key/value map.
        agentOptions = new AgentOptions(agentArgs);
    }

    /**
     * Web-app settings must be filled in before the token and build session id lookups, because
     * both default-file resolvers take webAppSettings to locate their files.
     */
    public boolean execute() {
        PropertiesFileReader.tryReadPropertiesFile();
        setSLPropertiesFromAgentOptions();
        initWebappLocation();
        detectAndConfigureJBoss();

        if (initToken()) {
            // The server passed to the resolver comes from the token data that initToken has just
            // applied.
            return new BuildSessionIdResolver(webAppSettings, getToken(), getTokenData().getServer()).resolve();
        } else {
            CONSOLE_LOG.error("Please provide valid token. VelraDex is disabled");
            return false;
        }
    }

    /**
     * The token value is resolved from the sl.token property (through CIProps) or from the file
     * found by lookForTokenFile. Any exception, including one from validating the token, is logged
     * and treated as an invalid token.
     */
    private boolean initToken() {
        try {
            String tokenFile = lookForTokenFile();
            String tokenValue = ArgumentFileReader.resolve(CIProps.getProperty("sl.token"), tokenFile);
            return applyTokenDataIfValid(tokenValue);
        }catch(Exception e){
            CONSOLE_LOG.error("Failed to use the specified token. Error:", e);
            return false;
        }
    }

    protected void initWebappLocation() {
        webAppSettings.setWebappLocationPropValue(System.getProperty("sl.webappLocation"));

        // Tomcat is detected from the JVM run command; location handling only changes when it is
        // found.
        webAppSettings.setRunningOnTomcat(WebServersUtils.isRunningOnTomcat());
        if (webAppSettings.isRunningOnTomcat()) {
            initTomcatWebAppLocation();
        }

        // Logging happens only when some location or flag was actually set.
        if (!webAppSettings.isEmpty()) {
            CONSOLE_LOG.info("web-app settings was initialized:" + webAppSettings);
        }
    }

    /**
     * An explicit sl.webappLocation is used as-is; detection runs only when that property is
     * empty.
     */
    protected void initTomcatWebAppLocation() {
        if (StringUtils.isNotEmpty(webAppSettings.getWebappLocationPropValue())) {
            webAppSettings.addLocation(webAppSettings.getWebappLocationPropValue());
        } else {
            webAppSettings.setTomcatWebappLocations(tomcatPathDetector.detect());
        }
    }

    /**
     * Runs only when JBoss is detected in the run command. It makes sure io.velradex is listed in
     * jboss.modules.system.pkgs, then sets the JBoss web-app location. The early return for an
     * already-listed package also skips initJbossLocation.
     */
    protected void detectAndConfigureJBoss() {
        if (WebServersUtils.isRunningOnJBoss()) {
            CONSOLE_LOG.info("JBOSS was detected in run command:" + JvmUtils.getRunCommand());
            String jboss_pkgs = System.getProperty(JBOSS_MODULES_PKGS_PROPERTY);
            if (StringUtils.isNotEmpty(jboss_pkgs)) {
                // Plain substring check, so any existing entry containing "io.velradex" counts as
                // already configured and nothing is changed.
                if (jboss_pkgs.contains(VELRADEX_PKG)) {
                    CONSOLE_LOG.info("The systemProperty '{}' already contains velradex package settings:'{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
                    return;
                }
                // Appends to the existing list, e.g. "org.jboss.byteman" becomes
                // "org.jboss.byteman,io.velradex".
                jboss_pkgs = String.format("%s,%s", jboss_pkgs, VELRADEX_PKG);
            } else {
                // A missing or empty property is replaced by the single package name.
                jboss_pkgs = VELRADEX_PKG;
            }

            System.setProperty(JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
            webAppSettings.initJbossLocation();
            CONSOLE_LOG.info("JBOSS settings: property '{}'='{}', webAppLocation={}", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs, webAppSettings.getWebappLocationPropValue());
        }
    }

    /**
     * Returns null when a token is given directly, so no file is read. If both sl.token and
     * sl.tokenFile are set, the file property is cleared. Only when no token property exists does
     * it fall back to the default token file location for the web app.
     */
    private String lookForTokenFile() {
        if (CIProps.useCIProperties() &&
                StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.token")))) {
            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.token"));
            return null;
        } else if (StringUtils.isNotEmpty(System.getProperty("sl.token"))) {
            if (StringUtils.isNotEmpty(System.getProperty("sl.tokenFile"))) {
                CONSOLE_LOG.warn("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.token", "sl.tokenFile", "sl.tokenFile");
                System.clearProperty("sl.tokenFile");
            }
            return null;
        } else {
            return defaultFilesResolver.resolveTokenFileLocation(webAppSettings);
        }
    }

    protected void setSLPropertiesFromAgentOptions() {
        // Only keys accepted by SLPropertiesFilter are copied; other agent arguments are left
        // alone.
        for (String key: agentOptions.getParsedAgentArgs().keySet()) {
            if (SLPropertiesFilter.isSlProperty(key)) {
                CIProps.setProperty(key, agentOptions.getParsedAgentArgs().get(key));
                CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'",
                        key, agentOptions.getParsedAgentArgs().get(key));
            }
        }
    }
}
