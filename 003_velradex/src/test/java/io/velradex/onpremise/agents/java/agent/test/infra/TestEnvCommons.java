package io.velradex.onpremise.agents.java.agent.test.infra;

import java.io.File;
import java.net.URL;

import lombok.experimental.UtilityClass;

/**
 * Where the unit tests find their resource files.
 */
@UtilityClass
public class TestEnvCommons {

    private static final String MARKER = "velradex-test-resources.txt";

    /**
     * The folder of the test resources: the class path folder holding the marker file, or
     * "src/test/resources" under the working directory when it is not on the class path.
     */
    public static final String TEST_RESOURCES = resolveTestResources();

    private static String resolveTestResources() {
        URL marker = TestEnvCommons.class.getClassLoader().getResource(MARKER);
        // A marker inside a jar has no file path, so only 'file' URLs give a folder.
        if (marker != null && "file".equals(marker.getProtocol())) {
            try {
                return new File(marker.toURI()).getParentFile().getAbsolutePath();
            } catch (Exception e) {
                // fall back to the conventional location
            }
        }
        // Relative path, so it only works when tests run from the module folder.
        return "src/test/resources";
    }
}
