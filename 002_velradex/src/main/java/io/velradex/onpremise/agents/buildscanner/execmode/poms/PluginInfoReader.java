/*
 * Loads the plugin configuration JSON into a VelraDexPluginInfo and adjusts it before returning
 * it. read parses the same file twice: once bound to the info type and once as a raw tree. It then
 * logs each unrecognised entry and, when the raw JSON has a proxy key, strips whitespace and
 * line-break characters from the proxy value. The mapper is built once per reader and accepts
 * comments in the file and enum values in any letter case.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.databind.JsonNode;
import io.velradex.dependencies.com.fasterxml.jackson.databind.MapperFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.json.JsonMapper;
import io.velradex.dependencies.com.google.common.base.CharMatcher;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads the plugin info file, warns about unrecognized entries and trims whitespace from the proxy value.
 */
public class PluginInfoReader {

    /**
     * Built per instance by configure(), so every read on this reader uses the same parser
     * settings.
     */
    private final ObjectMapper objectMapper = configure();
    private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger();
    /**
     * Matches carriage return, line feed, tab and space; replaceFrom removes every match anywhere
     * in the string, not only at the ends.
     */
    private static final CharMatcher UNEXPECTED_CHARACTERS_MATCHER = CharMatcher.anyOf("\r\n\t ");

    public VelraDexPluginInfo read(String configFilePath) throws IOException {

        File configFile = new File(configFilePath);
        VelraDexPluginInfo velraDexPluginInfo = objectMapper.readValue(configFile, VelraDexPluginInfo.class);
        // The raw tree is used only to tell an absent proxy key apart from one present with a null
        // or empty value, which the bound object alone cannot show.
        JsonNode configJsonNode = objectMapper.readTree(configFile);

        warnAgainstUnknownEntries(velraDexPluginInfo, configFilePath);
        fixMisspellingProxyUrl(velraDexPluginInfo, configFilePath, configJsonNode);

        return velraDexPluginInfo;
    }

    private void warnAgainstUnknownEntries(VelraDexPluginInfo velraDexPluginInfo, String configFilePath) {
        // Only logs; unknown entries never make the read fail.
        for (Map.Entry<String, String> unrecognisedField : velraDexPluginInfo.getUnrecognisedFields().entrySet()) {
            CONSOLE_LOGGER.status("Unrecognized element '" + unrecognisedField.getKey() + "'='" + unrecognisedField.getValue() +
                    "' in JSON configuration file '" + configFilePath + "'. Is it a misspelling?");
        }
    }

    private void fixMisspellingProxyUrl(VelraDexPluginInfo velraDexPluginInfo, String configFilePath, JsonNode configJsonNode) {

        if (!configJsonNode.has("proxy"))
            return; //no 'proxy' element at all

        String originalProxy = velraDexPluginInfo.getProxy();
        String msgPrefix = "JSON configuration file '" + configFilePath + "'. Element proxy value '" + originalProxy + "'";

        // A proxy key whose value is null or empty is reported and left unchanged.
        if (StringUtils.isNullOrEmpty(originalProxy)) {
            CONSOLE_LOGGER.status(msgPrefix + ". Proxy value is not set.");
            return;
        }

        // Example: ' proxy:8080\r\n' becomes 'proxy:8080', and 'a b' becomes 'ab'.
        String fixedProxy = UNEXPECTED_CHARACTERS_MATCHER.replaceFrom(originalProxy, "");

        // The info object is changed and a message logged only when something was actually
        // removed.
        if (!originalProxy.equals(fixedProxy)) {

            velraDexPluginInfo .setProxy(fixedProxy);
            CONSOLE_LOGGER.status(msgPrefix + " contains an EOL or TAB symbols or whitespace(s) that will be trimmed; new value is set to '"
                    + fixedProxy + "'");
        }
    }

    private ObjectMapper configure() {

        // ALLOW_COMMENTS lets the file hold Java-style comments; ACCEPT_CASE_INSENSITIVE_ENUMS
        // binds enum fields whatever their letter case.
        return JsonMapper.builder()
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
                .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .build();
    }
}
