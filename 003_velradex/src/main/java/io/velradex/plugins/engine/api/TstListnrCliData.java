package io.velradex.plugins.engine.api;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Test-listener JVM options: one joined string for Maven, the -javaagent argument and system
 * properties for Gradle and sbt.
 */
@Data
public class TstListnrCliData {
    private String mavenPluginTstLisnrCli;
    private String gradlePluginJavaAgentArg;
    /**
     * A HashMap keeps no order among the properties.
     */
    private Map<String, String> gradlePluginSysProps = new HashMap<>();
}
