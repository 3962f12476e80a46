package io.velradex.onpremise.agents.infra.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import lombok.experimental.UtilityClass;

@UtilityClass
public class TextFileUtils {

    /**
     * The UTF-8 content of the file, without trailing line breaks.
     */
    public static String getContent(String filePath) throws IOException {
        String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8);
        // Only the final run of CR/LF characters is stripped, so "a\nb\r\n\r\n" becomes "a\nb".
        // Inner breaks and trailing spaces stay.
        return content.replaceAll("[\r\n]+$", "");
    }

    /**
     * Creates the file or overrides its content.
     */
    public static void writeToFile(String filePath, String content) throws IOException {
        writeToFile(filePath, content, true);
    }

    /**
     * Creates the file; an existing one is overridden, or appended to when override is false.
     * Null path or content throws NullPointerException.
     */
    public static void writeToFile(String filePath, String content, boolean override) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        if (override) {
            // With no open options the file is created, or truncated to the new content when it
            // exists.
            Files.write(Paths.get(filePath), bytes);
        } else {
            // CREATE with APPEND makes a missing file and adds the bytes at the end of an existing
            // one.
            Files.write(Paths.get(filePath), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }
}
