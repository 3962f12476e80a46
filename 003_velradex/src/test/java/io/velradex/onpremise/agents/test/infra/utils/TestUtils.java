/*
 * Static helpers that let tests swap system properties and read classpath resources as text.
 */
package io.velradex.onpremise.agents.test.infra.utils;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Test utilities
 *
 */
public class TestUtils {

    /**
     * Returns the previous value, which may be null, so a test can restore it with a second call;
     * a null new value clears the property.
     */
    public static String getAndSetNewSystemProperty(String propertyName, String newValue) {
        String currentProperty = System.getProperty(propertyName);
        if (newValue != null) {
            System.setProperty(propertyName, newValue);
        } else {
            System.clearProperty(propertyName);
        }
        return currentProperty;
    }

    public static String textFromResource(String resourcePath) throws Exception {
        URL resource = TestUtils.class.getClassLoader().getResource(resourcePath);
        // A missing resource gives a null URL and so a NullPointerException here; joining the
        // lines drops any final line break.
        List<String> lines = Files.readAllLines(Paths.get(resource.toURI()), StandardCharsets.UTF_8);
        return StringUtils.join(lines,System.lineSeparator());
    }

}
