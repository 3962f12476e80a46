/*
 * Holds the names that identify the environment-variable source and the system-property source.
 */
package io.velradex.onpremise.agents.infra.configuration.properties.sources;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SlPropertiesSourceConstants {
    
    public static final String ENV_VARS = "envVars";
    public static final String SYS_PROPS = "sysProps";
    
}
