/*
 * Collects up to four settings into an ordered map: token, build session id, proxy and lab id. A
 * setting that is null or empty is dropped. The map is then written through JsonObjectMapper as
 * UTF-8 into a file with a fixed name inside the given folder, which is created first if needed.
 */
package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.plugins.engine.api.PluginParameters;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes velradex-configuration.json, the test listener's configuration file, for an AWS Lambda
 * function, where no system properties can be given to the agent.
 */
public class AwsLambdaConfigFileWriter {

    public static final String CONFIG_FILE_NAME = "velradex-configuration.json";

    /**
     * Settings without a value are left out of the file.
     */
    public void createAwsLambdaConfigFile(String folder, String token, String buildSessionId,
                                          PluginParameters.GeneralParams generalParams) throws IOException {
        // LinkedHashMap keeps insertion order, so the file lists token, buildSessionId, proxy,
        // labId; with only a token set, the file holds that one key.
        Map<String, Object> configuration = new LinkedHashMap<>();
        putIfSet(configuration, "token", token);
        putIfSet(configuration, "buildSessionId", buildSessionId);
        putIfSet(configuration, "proxy", generalParams.getProxy());
        putIfSet(configuration, "labId", generalParams.getLabId());

        File targetFolder = new File(folder);
        // mkdirs is tried only when the path is not already a directory; if it fails, for instance
        // because a file of that name exists, an IOException is thrown before anything is written.
        if (!targetFolder.isDirectory() && !targetFolder.mkdirs()) {
            throw new IOException("cannot create folder '" + folder + "'");
        }
        // Files.write with no options replaces any existing file of that name.
        Files.write(new File(targetFolder, CONFIG_FILE_NAME).toPath(),
                JsonObjectMapper.toJson(configuration, true).getBytes(StandardCharsets.UTF_8));
    }

    private static void putIfSet(Map<String, Object> configuration, String key, String value) {
        if (value != null && !value.isEmpty()) {
            configuration.put(key, value);
        }
    }
}
