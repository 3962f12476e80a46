package io.velradex.onpremise.agents.commons.main;

import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.configuration.PropertiesFileReader;
import io.velradex.onpremise.agents.infra.configuration.SLBaseSettings;
import io.velradex.onpremise.agents.infra.configuration.SLPropertiesFilter;
import io.velradex.onpremise.agents.infra.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.bootstrapping.settings.WebServersUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Generated;

public class SLSettings extends SLBaseSettings {

    public static final String JBOSS_MODULES_PKGS_PROPERTY = "jboss.modules.system.pkgs";
    public static final String VELRADEX_PKG = "io.velradex";

    private static final String VELRADEX_DISABLED = "VelraDex is disabled";

    private String webappLocationPropValue;
    private boolean runningOnTomcat = false;
    private AgentOptions agentOptions;

    public SLSettings(String agentArgs) {
        agentOptions = new AgentOptions(agentArgs);
    }

    public boolean execute() {

        PropertiesFileReader.tryReadPropertiesFile();
        setSLPropertiesFromAgentOptions();
        // multiple options exists to provide token if token is not provided do not continue sl will be disabled
        initWebappLocation();
        detectAndConfigureJBoss();
        if (initToken()) {
            return initBuildSessionIdSysProperty();
        } else {
            CONSOLE_LOG.error("Please provide valid token. " + VELRADEX_DISABLED);
        }
        return false;
    }

    /*
     * Resolves the token from the configured property, or from the token file
     * if no token property is defined, and applies it if valid.
     */
    private boolean initToken() {
        try {
            String tokenFile = lookForTokenFile();
            String tokenValue = ArgumentFileReader.resolve(CIProps.getProperty("sl.token"), tokenFile);
            return applyTokenDataIfValid(tokenValue);
        } catch (Exception e) {
            CONSOLE_LOG.printError("Failed to use the specified token. Error:", e);
            return false;
        }
    }

    /*
     * Initializes the runningOnTomcat field and the webapp location:
     * 1. the value of the sl.webappLocation system property is used, if set
     * 2. if running on tomcat and the property is not set, the default is the relative folder "webapps"
     */
    protected void initWebappLocation() {
        webappLocationPropValue = System.getProperty("sl.webappLocation");
        if ((this.runningOnTomcat = WebServersUtils.isRunningOnTomcat())) {
            if (StringUtils.isNullOrEmpty(webappLocationPropValue)) {
                webappLocationPropValue = "webapps";
                CONSOLE_LOG.info("Using the default value of tomcat war location: '{}'", webappLocationPropValue);
            } else {
                CONSOLE_LOG.info("Using systemProperty '{}' value '{}' as a tomcat war location", "sl.webappLocation", webappLocationPropValue);
            }
        }

    }

    /**
     * If running on JBoss then we add velradex package to the system property jboss.modules.system.pkgs.
     */
    protected void detectAndConfigureJBoss() {
        if (WebServersUtils.isRunningOnJBoss()) {
            String jboss_pkgs = System.getProperty(JBOSS_MODULES_PKGS_PROPERTY);
            if (StringUtils.isNotEmpty(jboss_pkgs)) {
                if (jboss_pkgs.contains(VELRADEX_PKG)) {
                    CONSOLE_LOG.info("The systemProperty '{}' already contains velradex package settings:'{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
                    return;
                } else { // there are already packages that are set
                    jboss_pkgs = String.format("%s,%s", jboss_pkgs, VELRADEX_PKG);
                }
            } else {
                jboss_pkgs = VELRADEX_PKG;
            }

            System.setProperty(JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
            CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'", JBOSS_MODULES_PKGS_PROPERTY, jboss_pkgs);
        }
    }

    /*
     * @returns - the default token file path if found, null otherwise. This method
     * does not read the token data.
     */
    private String lookForTokenFile() {
        // if there is CI property defined then skip
        if (CIProps.useCIProperties() && StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.token")))) {
            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.token"));
            return null;
        }

        // if there is token property defined then skip
        if (StringUtils.isNotEmpty(System.getProperty("sl.token"))) {
            if (StringUtils.isNotEmpty(System.getProperty("sl.tokenFile"))) {
                // this is an invalid combination, ignore the token file
                CONSOLE_LOG.warn("Both '{}' and '{}' properties are defined, property '{}'  will be reset.", "sl.token", "sl.tokenFile", "sl.tokenFile");
                System.clearProperty("sl.tokenFile");
            }
            return null;
        }

        String defaultTokenFileName = null;

        if (StringUtils.isNotEmpty(this.webappLocationPropValue)) {
            if (runningOnTomcat) {
                defaultTokenFileName = DefaultFileResolver.resolveTokenFileOnTomcat(this.webappLocationPropValue);
            } else {
                defaultTokenFileName = DefaultFileResolver.resolveTokenFileForWebApp(this.webappLocationPropValue);
            }
        } else {
            defaultTokenFileName = DefaultFileResolver.resolveToken(FileAndFolderUtils.getContainingFolder());
        }

        if (defaultTokenFileName != null) {
            System.setProperty("sl.tokenFile", defaultTokenFileName);
        }
        return defaultTokenFileName;
    }

    /*
     * Will look for the build session id in the ci.properties, if not found then
     * look for the buildSessionId system property, and if still not found then look for
     * a build session id file in the default place.
     * If a default file is found this method will set it to the sl.buildSessionIdFile
     * system property and return true, otherwise will return false.
     */
    private boolean initBuildSessionIdSysProperty() {
        // if there is CI property defined then skip
        if (CIProps.useCIProperties() && StringUtils.isNotEmpty(System.getProperty(CIProps.toCIPropertyName("sl.buildSessionId")))) {
            CONSOLE_LOG.info("CI agent is using defined property '{}'", CIProps.toCIPropertyName("sl.buildSessionId"));
            return true;
        }

        // if there is buildSessionId property defined then skip
        if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionId"))) {
            if (StringUtils.isNotEmpty(System.getProperty("sl.buildSessionIdFile"))) {
                // this is an invalid combination, ignore the buildSessionIdFile file
                CONSOLE_LOG.warn("Both '{}' and '{}' properties are defined, property '{}'  will be reset.",
                        "sl.buildSessionId", "sl.buildSessionIdFile", "sl.buildSessionIdFile");
                System.clearProperty("sl.buildSessionIdFile");
            }
            CONSOLE_LOG.info("Using buildSessionId from system property");
            return true;
        }

        String defaultBuilSessionIdFile = null;

        if (StringUtils.isNotEmpty(this.webappLocationPropValue)) {
            if (runningOnTomcat) {
                defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionIdOnTomcat(this.webappLocationPropValue);
            } else {
                defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionIdForWebApp(this.webappLocationPropValue);
            }
        } else {
            defaultBuilSessionIdFile = DefaultFileResolver.resolveBldSessionId(FileAndFolderUtils.getContainingFolder());
        }

        if (defaultBuilSessionIdFile != null) {
            System.setProperty("sl.buildSessionIdFile", defaultBuilSessionIdFile);
            return true;
        } else {
            CONSOLE_LOG.error("Please provide build session id. {}", VELRADEX_DISABLED);
            return false;
        }
    }

    protected void setSLPropertiesFromAgentOptions() {
        // extract only sl props
        for (String key : this.agentOptions.getParsedAgentArgs().keySet()) {
            if (SLPropertiesFilter.isSlProperty(key)) {
                CIProps.setProperty(key, (String) this.agentOptions.getParsedAgentArgs().get(key));
                CONSOLE_LOG.info("The systemProperty '{}' was set to '{}'", key, this.agentOptions.getParsedAgentArgs().get(key));
            }
        }
    }

    @Generated
    public AgentOptions getAgentOptions() {
        return agentOptions;
    }
}
