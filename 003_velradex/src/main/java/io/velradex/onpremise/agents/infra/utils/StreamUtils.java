package io.velradex.onpremise.agents.infra.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StreamUtils {

    /**
     * Writes the whole stream to the file, replacing its content, and closes the stream.
     */
    public static void copyInputStreamToFile(InputStream inputStream, File file) throws IOException {
        // The stream is closed even when the copy fails. The target's folder must already exist.
        try (InputStream in = inputStream) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
