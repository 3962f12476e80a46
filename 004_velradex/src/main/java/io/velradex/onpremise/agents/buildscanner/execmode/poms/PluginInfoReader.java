/*
 * Loads a JSON config file into a VelraDexPluginInfo using a Jackson mapper that accepts comments
 * and case-insensitive enum names, then post-processes the parsed object before returning it.
 * After parsing, read logs every field the plugin info reports as unrecognised and strips carriage
 * returns, line feeds, tabs and spaces from the proxy value, writing the cleaned value back into
 * the same object. The mapper is built once in the constructor and reused for every read.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.poms;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.dependencies.com.fasterxml.jackson.core.JsonParser;
import io.velradex.dependencies.com.fasterxml.jackson.databind.MapperFeature;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.json.JsonMapper;
import io.velradex.dependencies.com.google.common.base.CharMatcher;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Reads plugin info from a config JSON file.
 */
public class PluginInfoReader {

  private final ObjectMapper objectMapper;
  private static final ConsoleLogger CONSOLE_LOGGER = LogFactory.createConsoleLogger();
  /**
   * Characters are removed anywhere in the proxy string, not just at its ends; for example "a
   * b\tc\n" becomes "abc".
   */
  private static final CharMatcher UNEXPECTED_CHARACTERS_MATCHER = CharMatcher.anyOf("\r\n\t ");


  public VelraDexPluginInfo read(String configFilePath) throws IOException {
    // A missing file or malformed JSON reaches the caller as IOException, and then neither
    // post-processing step runs.
    VelraDexPluginInfo velraDexPluginInfo = objectMapper.readValue(new File(configFilePath), VelraDexPluginInfo.class);
    warnAgainstUnknownEntries(velraDexPluginInfo, configFilePath);
    fixMisspellingProxyUrl(velraDexPluginInfo, configFilePath);
    return velraDexPluginInfo;
  }

  private void warnAgainstUnknownEntries(VelraDexPluginInfo velraDexPluginInfo, String configFilePath) {
    for (Map.Entry<String, String> unrecognisedField : velraDexPluginInfo.getUnrecognisedFields().entrySet()) {
      CONSOLE_LOGGER.status("Unrecognized element '" + unrecognisedField.getKey() + "'='" + unrecognisedField.getValue() + "' in JSON configuration file '" +
              configFilePath + "'. Is it a misspelling?");
    }
  }

  private void fixMisspellingProxyUrl(VelraDexPluginInfo velraDexPluginInfo, String configFilePath) {
    String originalProxy = velraDexPluginInfo.getProxy();
    String msgPrefix = "JSON configuration file '" + configFilePath + "'. Element proxy value '" + originalProxy + "'";
    // An absent or empty proxy is only reported and left as is; in that case the message prefix
    // shows the literal null or empty quotes.
    if (StringUtils.isNullOrEmpty(originalProxy)) {
      CONSOLE_LOGGER.status( msgPrefix + ". Proxy value is not set.");
      return;
    }

    String fixedProxy = UNEXPECTED_CHARACTERS_MATCHER.replaceFrom(originalProxy, "");

    // Writes back and logs only when something was actually removed, so a proxy without those
    // characters is left untouched and nothing is logged.
    if (!originalProxy.equals(fixedProxy)) {
      velraDexPluginInfo.setProxy(fixedProxy);
      CONSOLE_LOGGER.status(msgPrefix + " contains an EOL or TAB symbols or " +
              "whitespace(s) that will be trimmed; new value is set to '" + fixedProxy + "'");
    }
  }

  /**
   * ALLOW_COMMENTS lets the config file contain comments, which strict JSON parsing would reject.
   */
  private ObjectMapper configure() {
    return JsonMapper.builder()
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
            .configure(JsonParser.Feature.ALLOW_COMMENTS, true)
            .build();
  }

  // ------------------------------ Constructors ---------------------------------
  public PluginInfoReader() {
    this.objectMapper = configure();
  }

}
