package io.velradex.plugins.engine.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Build-scanner command line for the Gradle and sbt plugins: program arguments in order and the
 * system properties of the scanner JVM.
 */
@Data
public class BldScanrCliData {
    /**
     * The words are passed in list order.
     */
    private List<String> gradlePluginJvmArg = new ArrayList<>();
    /**
     * A HashMap keeps no order among the properties.
     */
    private Map<String, String> gradlePluginSysProps = new HashMap<>();
}
