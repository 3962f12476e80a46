/*
 * Builds and validates the agent's layered configuration. create stacks named Settings layers into
 * an AgentSettings list, and the first layer that has a key supplies its value. The layers are
 * agent arguments, system properties, environment variables, defaults, then jar-derived and
 * customer-file layers. validateAndResolve then adds a token layer in front and checks the
 * mandatory keys. It gathers every failure before throwing a single
 * AgentEnvironmentSettingsException whose message groups the failures by kind. Later callers add
 * further front layers through getAgentSettings, and those affect every getProperty call that
 * follows.
 */
package io.velradex.onpremise.agents.ftv.env;

import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.defaultfiles.TokenFileResolveProcedure;
import io.velradex.onpremise.agents.ftv.env.fileparser.CustomerFileBuildNameResolver;
import io.velradex.onpremise.agents.ftv.scanner.internal.JarFilesSettingsResolver;
import io.velradex.onpremise.agents.ftv.util.StringUtils;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.JvmAgentOptionsParser;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.ARGS_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.DEFAULT_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.ENV_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.EXCLUDE_FILES_KEY;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.INCLUDE_FILES_KEY;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.RECURSIVE_KEY;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.SYS_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.TOKEN_SETTINGS_NAME;
import static io.velradex.onpremise.agents.ftv.env.SettingsConstants.WORKSPACE_KEY;
import static io.velradex.onpremise.agents.infra.logging.logback.markers.SlMarkers.ALWAYS_PRINT;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.joining;
import static java.util.stream.Collectors.mapping;

/**
 * Abstraction layer around agent settings.
 *
 */
public class AgentEnvironment {

    private static final Logger LOG = LogFactory.getLogger(AgentEnvironment.class);
    /**
     * The same list instance is shared with every caller of getAgentSettings, so layers added
     * there change what getProperty returns from then on.
     */
    private final AgentSettings agentSettings;

    private AgentEnvironment(AgentSettings newAgentSettings) {
        this.agentSettings = newAgentSettings;
    }

    public String getProperty(String key) {
        return this.agentSettings.getProperty(key);
    }

    public AgentSettings getAgentSettings() {
        return agentSettings;
    }

    /**
     * Takes the union of the keys across all layers and keeps only those starting with "sl.". For
     * example, PATH from the environment is dropped, while sl.labId set in both the arguments and
     * the defaults appears once.
     */
    public Set<String> keysSet() {
        return agentSettings.stream()
                .map(settings -> settings.getSource().keySet())
                .reduce(Collections.emptySet(), (s1, s2) -> {
                    Set<String> result = new HashSet<>(s1);
                    result.addAll(s2);
                    return result;
                })
                .stream()
                .filter(key -> key.startsWith("sl."))
                .collect(Collectors.toSet());
    }

    /**
     * The first layer added has the highest precedence: arguments, then system properties,
     * environment and defaults. The jar and customer-file layers come after the defaults, so a
     * default outranks them for any key both define. Both resolvers receive the list built so far.
     */
    public static Try<AgentEnvironment> create(String agentArgsStr) {
        return Try.of(() -> createArgsSettings(agentArgsStr))
                .map(settings -> new AgentSettings().addFirst(settings))
                .map(agentSettings -> agentSettings.addLast(createSysSettings()))
                .map(agentSettings -> agentSettings.addLast(createEnvSettings()))
                .map(agentSettings -> agentSettings.addLast(createDefaultSettings()))
                .map(agentSettings -> agentSettings.addLast(JarFilesSettingsResolver.resolveSettings(agentSettings)))
                .map(agentSettings -> agentSettings.addLast(new CustomerFileBuildNameResolver(agentSettings).resolveSettings()))
                .map(agentSettings -> validateAndResolve(new AgentEnvironment(agentSettings)));
    }

    /**
     * Arguments given in the command line, taken from the -javaagent command in java command line.
     *
     * @param agentArgsStr
     * @return Settings
     */
    protected static Settings createArgsSettings(String agentArgsStr) {

        LOG.debug("creating args settings");

        // A null or blank argument string gives an empty args layer, so lookups fall through to
        // the system properties.
        if (!StringUtils.hasText(agentArgsStr)) {
            return new Settings(ARGS_SETTINGS_NAME);
        }

        Map<String, String> argsMap = new JvmAgentOptionsParser(agentArgsStr).parse();

        // Both sizes must be positive integers. For example, "0" or "abc" is removed, so the
        // default "1000" takes effect, while "500" is kept.
        removeInvalidConfigurationElement("sl.buildMapBatchSize", argsMap);
        removeInvalidConfigurationElement("sl.scanSizeBufferFactor", argsMap);

        return new Settings(ARGS_SETTINGS_NAME, argsMap);
    }

    /**
     * Java system properties ( -Dxyz )
     *
     * @return Settings
     */
    protected static Settings createSysSettings() {

        LOG.debug("creating system settings");

        // This is the live System.getProperties() object, not a copy, so the removals below also
        // drop those keys from the JVM's system properties. The Settings layer then gets its own
        // copy.
        Map<String, String> propsMap = (Map) System.getProperties();

        removeInvalidConfigurationElement("sl.buildMapBatchSize", propsMap);
        removeInvalidConfigurationElement("sl.scanSizeBufferFactor", propsMap);

        return new Settings(SYS_SETTINGS_NAME, new HashMap<>(propsMap));
    }

    /**
     * Environment variables from the OS.
     *
     * @return Settings
     */
    protected static Settings createEnvSettings(){

        LOG.debug("creating environment settings");

        // System.getenv() is unmodifiable, so invalid entries are removed from a copy
        Map<String, String> envMap = new HashMap<>(System.getenv());

        removeInvalidConfigurationElement("sl.buildMapBatchSize", envMap);
        removeInvalidConfigurationElement("sl.scanSizeBufferFactor", envMap);

        return new Settings(ENV_SETTINGS_NAME, envMap);
    }

    /**
     * Removes a key only when it is present and its value is not a positive integer; an absent key
     * leaves the map untouched.
     */
    private static void removeInvalidConfigurationElement(String configKey, Map<String, String> configMap) {
        String currentConfigurationValue = configMap.get(configKey);
        if (null != currentConfigurationValue && isNotPositiveInteger(currentConfigurationValue)) {
            configMap.remove(configKey);
        }
    }

    /**
     * Defaults Settings
     *
     * @return Settings
     */
    protected static Settings createDefaultSettings(){
        // These defaults sit below arguments, system properties and environment, so any of those
        // sources overrides them.
        HashMap<String, String> defaults = new HashMap<>();
        defaults.put(WORKSPACE_KEY, ".");
        defaults.put(RECURSIVE_KEY, "true");
        defaults.put(INCLUDE_FILES_KEY, "*.class,*.jar,*.war,*.ear");
        defaults.put(EXCLUDE_FILES_KEY, "");

        defaults.put("sl.featuresData.enableLineCoverage", "false");
        defaults.put("sl.featuresData.ignoreAutoGeneratedMethods", "true");
        defaults.put("sl.featuresData.reportOnConstructors", "true");
        defaults.put("sl.featuresData.reportOnGettersAndSetters", "true");
        defaults.put("sl.featuresData.ignoreMethodsWithoutLineNumbers", "true");

        defaults.put("sl.buildMapBatchSize", "1000");
        defaults.put("sl.scanSizeBufferFactor", "1000");

        return new Settings(DEFAULT_SETTINGS_NAME, defaults);
    }

    /**
     * Validate mandatory settings and resolve token
     *
     * @param env Agent Environment
     * @return Agent Environment
     */
    protected static AgentEnvironment validateAndResolve(AgentEnvironment env){

        LOG.debug("validating the agent environment");

        List<SettingsValidationPartialResult> validationResults = new ArrayList<>();
        // resolve token
        resolveToken(env, validationResults);
        // check workspace path
        validateWorkspacePath(env.getProperty(WORKSPACE_KEY), validationResults);

        if (!StringUtils.hasText(env.getProperty("sl.labId"))) {
            validationResults.add(prepareValidationResultMissingSettings("sl.labId"));
        }

        if (!StringUtils.hasText(env.getProperty("sl.appName"))) {
            validationResults.add(prepareValidationResultMissingSettings("sl.appName"));
        }

        String includes = env.getProperty("sl.includes");

        if (!StringUtils.hasText(includes)) {
            validationResults.add(prepareValidationResultMissingSettings("sl.includes"));
        }

        // An includes value of "*" or ".*" has text, so it yields only an INVALID entry. A null
        // value yields only the MISSING entry above.
        if (null != includes && (includes.equals("*") || includes.equals(".*"))) {
            validationResults.add(prepareValidationResultInvalidSettings("sl.includes", "sl.includes cannot be * nor .*"));
        }

        if (!validationResults.isEmpty()) {
            throw new AgentEnvironmentSettingsException(prepareSettingsExceptionMessage(validationResults));
        }

        return env;
    }

    @NotNull
    private static String prepareSettingsExceptionMessage(List<SettingsValidationPartialResult> validationResults) {
        return validationResults
                .stream()
                .collect(groupingBy(
                        it -> validationResultTypeToString(it.getFailureType()),
                        mapping(
                                AgentEnvironment::getMessageByType,
                                joining(", ", "[", "]"))
                        )
                )
                .entrySet()
                .stream()
                .map(entry -> entry.getKey() + entry.getValue())
                .collect(joining("; "));
    }

    /**
     * MISSING and INVALID entries are shown by property name only, because their group label
     * already explains them. OTHER entries, such as the token failure, show their full message.
     */
    private static String getMessageByType(SettingsValidationPartialResult result) {
        return result.getFailureType() == SettingsValidationPartialResult.ValidationFailureType.INVALID ||
                result.getFailureType() == SettingsValidationPartialResult.ValidationFailureType.MISSING ?
                result.getPropertyName() :
                result.getMessage();

    }

    private static String validationResultTypeToString(SettingsValidationPartialResult.ValidationFailureType validationType) {
        switch (validationType) {
            case MISSING:
                return "Mandatory properties NOT found: ";
            case INVALID:
                return "Invalid values for settings: ";
            default:
                return "Invalid settings: ";
        }
    }

    /**
     * A relative path such as the default "." is resolved against the process's working directory.
     */
    protected static void validateWorkspacePath(String workspacePath, List<SettingsValidationPartialResult> validationResults) {

        if(!Files.exists(Paths.get(workspacePath))){
            validationResults.add(
                    prepareValidationResultInvalidSettings(
                        WORKSPACE_KEY,
                        "workspace path not found '" + WORKSPACE_KEY + "': [" + workspacePath + "]"
                    )
            );
        }
    }

    /**
     * The sl.token setting and the token file location found by TokenFileResolveProcedure go to
     * ArgumentFileReader.resolve. The resulting string is parsed and validated.
     */
    protected static void resolveToken(AgentEnvironment env, List<SettingsValidationPartialResult> validationResults){

        LOG.debug("applying token settings");

        String tokenFileLocation = new TokenFileResolveProcedure().execute();

        String tokenStr = ArgumentFileReader.resolve(env.getProperty("sl.token"), tokenFileLocation);
        TokenData tokenData = TokenParser.parseAndValidate(tokenStr);

        // An invalid token is recorded as an OTHER failure, so its message text appears under
        // "Invalid settings: ".
        if (!tokenData.isValid()) {
            String message = "token not provided, aborting";
            LOG.warn(ALWAYS_PRINT, "token not provided, aborting");
            validationResults.add(
                    new SettingsValidationPartialResult(
                            "sl.token",
                            SettingsValidationPartialResult.ValidationFailureType.OTHER,
                            "token not provided, aborting"
                    )
            );
        }else{
            Map<String, String> map = new HashMap<>();
            map.put("sl.token", tokenStr);
            map.put("sl.server", tokenData.getServer());
            map.put("sl.customerId", tokenData.getCustomerId());

            // The server and customer id come from the parsed token and go in front of the
            // argument layer, so they outrank any user-given sl.server or sl.customerId.
            env.getAgentSettings().addFirst(new Settings(TOKEN_SETTINGS_NAME, map));
        }
    }

    private static SettingsValidationPartialResult prepareValidationResultMissingSettings(String propName) {
        String propNotFoundMsg = "agent env failure - mandatory property ["+ propName +"] not found";
        LOG.warn(ALWAYS_PRINT, propNotFoundMsg);
        return new SettingsValidationPartialResult(
                propName,
                SettingsValidationPartialResult.ValidationFailureType.MISSING,
                propNotFoundMsg
        );
    }

    private static SettingsValidationPartialResult prepareValidationResultInvalidSettings(String propName, String message) {
        LOG.warn(ALWAYS_PRINT, message);
        return new SettingsValidationPartialResult(
                propName,
                SettingsValidationPartialResult.ValidationFailureType.INVALID,
                message
        );
    }

    /**
     * Integer.parseInt accepts a leading sign, so "-5" parses and counts as not positive. Zero is
     * rejected as well, and text that does not parse returns true.
     */
    private static boolean isNotPositiveInteger(String strVal) {
        try {
            int size = Integer.parseInt(strVal);
            return size <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
