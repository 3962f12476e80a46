/*
 * Builds the agent's configuration as a stack of named Settings layers and answers lookups from
 * it. create assembles the layers in the order arguments, JVM system properties, OS environment,
 * then built-in defaults. Before that, it drops batch-size and buffer-factor values that are not
 * positive integers, so the defaults show through. It then checks the mandatory properties and
 * prepends a token layer derived from the agent token. getProperty walks the layers front to back,
 * so earlier layers win.
 */
package io.velradex.onpremise.agents.ftv.env;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.defaultfiles.TokenFileResolveProcedure;
import io.velradex.onpremise.agents.ftv.util.StringUtils;
import io.velradex.onpremise.agents.ftv.util.Try;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class AgentEnvironment {

	
	private static final Logger LOG = LogFactory.getLogger(AgentEnvironment.class);
	
	
	
	/**
	 * Layer order is lookup priority, and resolveToken adds layers to the front after
	 * construction, so the stack can change after the instance exists.
	 */
	private final AgentSettings agentSettings;
	
	
	private AgentEnvironment(AgentSettings newAgentSettings) {
		super();
		this.agentSettings = newAgentSettings;
	}

	/**
	 * Returns the first non-null value in layer order, or null when no layer has the key. An empty
	 * string counts as a value and stops the search, so an empty argument hides lower values for
	 * the same key.
	 */
	public String getProperty(String key) {
		for (Settings settings: agentSettings) {
			String value = settings.getValue(key);
			if (value != null) {
				return value;
			}
		}
		
		return null;
	}
	
	public AgentSettings getAgentSettings() {
		return this.agentSettings;
	}

	/**
	 * Unions the key sets of every layer and keeps only keys starting with "sl."; duplicates
	 * collapse, and a key is listed even if only the defaults define it.
	 */
	public Set<String> keysSet() {
		
		return agentSettings.stream()
				.map(settings -> settings.getSource().keySet())
				.reduce(Collections.emptySet(), (s1, s2) -> {
					Set<String> result = new HashSet<>(s1);
					result.addAll(s2);
					return result;
				}).stream()
				.filter(key -> key.startsWith("sl."))
				.collect(Collectors.toSet());
	}

	
	
	
	
	/**
	 * Arguments go in with addFirst and the rest with addLast, giving args, sys, env, defaults;
	 * validate and the last map step each prepend a token layer ahead of them.
	 */
	public static Try<AgentEnvironment> create(String agentArgsStr) {
		
		return Try.of(() -> createArgsSettings(agentArgsStr))
				.map(settings -> new AgentSettings().addFirst(settings))
				.map(agentSettings -> agentSettings.addLast(createSysSettings()))
				.map(agentSettings -> agentSettings.addLast(createEnvSettings()))
				.map(agentSettings -> agentSettings.addLast(createDefaultSettings()))
				.map(agentSettings -> validate(new AgentEnvironment(agentSettings)))
				.map(AgentEnvironment::resolveToken);
	}
	
	
	protected static Settings createArgsSettings(String agentArgsStr)  {
		LOG.debug("creating args settings");
		
		
		if (!StringUtils.hasText(agentArgsStr)) {
			return new Settings(SettingsConstants.ARGS_SETTINGS_NAME);
		}
		
		Map<String, String> argsMap = ArgsParser.parse(agentArgsStr);
		removeInvalidConfigurationElement(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, argsMap);
		removeInvalidConfigurationElement(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, argsMap);

		return new Settings(SettingsConstants.ARGS_SETTINGS_NAME, argsMap);
	}
	protected static Settings createSysSettings() {
		LOG.debug("creating system settings");

		// The cast is of the Properties object itself, not a copy, so the removals below act on
		// the JVM-wide system properties; the HashMap copy is taken only afterwards.
		Map<String, String> propsMap = (Map) System.getProperties();

		removeInvalidConfigurationElement(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, propsMap);
		removeInvalidConfigurationElement(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, propsMap);

		return new Settings(SettingsConstants.SYS_SETTINGS_NAME, new HashMap(propsMap));
	}
	
	protected static Settings createEnvSettings() {
		LOG.debug("creating environment settings");

		// System.getenv() is unmodifiable, so work on a copy
		Map<String, String> envMap = new HashMap<>(System.getenv());

		removeInvalidConfigurationElement(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, envMap);
		removeInvalidConfigurationElement(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, envMap);

		return new Settings(SettingsConstants.ENV_SETTINGS_NAME, envMap);
	}
	
	/**
	 * Drops the key when its value is not a positive int, letting a lower layer, finally the
	 * default "1000", supply it. For example "0", "-5", "abc" and "3000000000" (past int range)
	 * are removed, "500" stays, and an absent key is left alone.
	 */
	private static void removeInvalidConfigurationElement(String configKey, Map<String, String> configMap) {

		String currentConfigurationValue = configMap.get(configKey);

		if (currentConfigurationValue != null && isNotPositiveInteger(currentConfigurationValue)) {
			configMap.remove(configKey);
		}
	}
	
	
	/**
	 * Appended last, so each value here applies only when no argument, system property or
	 * environment variable sets the key.
	 */
	protected static Settings createDefaultSettings() {
		
		
		HashMap<String, String> defaults = new HashMap<>();
		
		defaults.put(SettingsConstants.WORKSPACE_KEY, ".");
		defaults.put(SettingsConstants.RECURSIVE_KEY, "true");
		defaults.put(SettingsConstants.INCLUDE_FILES_KEY, "*.class,*.jar,*.war,*.ear");
		defaults.put(SettingsConstants.EXCLUDE_FILES_KEY, "");
		
		defaults.put("sl.featuresData.enableLineCoverage", "false");
		defaults.put("sl.featuresData.ignoreAutoGeneratedMethods", "true");
		defaults.put("sl.featuresData.reportOnConstructors", "true");
		defaults.put("sl.featuresData.reportOnGettersAndSetters", "true");
		defaults.put("sl.featuresData.ignoreMethodsWithoutLineNumbers", "true");

		defaults.put(SettingsConstants.BUILD_MAP_BATCH_SIZE_KEY, "1000");
		defaults.put(SettingsConstants.SIGNATURE_SCAN_BUFFER_SIZE_FACTOR_KEY, "1000");
		
		return new Settings(SettingsConstants.DEFAULT_SETTINGS_NAME, defaults);
	}
	
	
	
	/**
	 * Resolves the token first, then requires text in sl.labId, sl.buildName, sl.appName and
	 * sl.includes; sl.includes may not be exactly "*" or ".*", while "com.*" passes.
	 */
	protected static AgentEnvironment validate(AgentEnvironment env) {
		LOG.debug("validating the agent environment");

		
		resolveToken(env);
		
		if (!StringUtils.hasText(env.getProperty("sl.labId"))) {
			throw preparePartialSettingsException("sl.labId");
		}
		
		if (!StringUtils.hasText(env.getProperty("sl.buildName"))) {
			throw preparePartialSettingsException("sl.buildName");
		}
		
		if (!StringUtils.hasText(env.getProperty("sl.appName"))) {
			throw preparePartialSettingsException("sl.appName");
		}
		
		if (!StringUtils.hasText(env.getProperty("sl.includes"))) {
			throw preparePartialSettingsException("sl.includes");
		}
		
		// The rule text is passed as the property name, so the message reads "mandatory property
		// [sl.includes cannot be * nor .*] not found".
		if (env.getProperty("sl.includes").equals("*") || env.getProperty("sl.includes").equals(".*")) {
			throw preparePartialSettingsException("sl.includes cannot be * nor .*");
		}
		
		return env;
	}
	
	
	
	/**
	 * Hands the sl.token property and the token file location to ArgumentFileReader, and aborts
	 * with PartialSettingsException when the parsed token is invalid.
	 */
	protected static AgentEnvironment resolveToken(AgentEnvironment env) {
		
		LOG.debug("applying token settings");
		
		String tokenFileLocation = new TokenFileResolveProcedure().execute();
		String tokenStr = ArgumentFileReader.resolve(env.getProperty("sl.token"), tokenFileLocation);

		TokenData tokenData = TokenParser.parseAndValidate(tokenStr);
		
		if (!tokenData.isValid()) {

			String message = "token not provided, aborting";
			LOG.error(message);

			throw new PartialSettingsException(message);
		}

		HashMap<String, String> tokenSettingsMap = new HashMap<>();
		tokenSettingsMap.put("sl.token", tokenStr);
		tokenSettingsMap.put("sl.server", tokenData.getServer());
		tokenSettingsMap.put("sl.customerId", tokenData.getCustomerId());

		// Prepending puts the token, server and customer id above every other layer, so these
		// token-derived values override any sl.server or sl.customerId set elsewhere.
		env.getAgentSettings().addFirst(new Settings(SettingsConstants.TOKEN_SETTINGS_NAME, tokenSettingsMap));
		
		return env;
	}
	
	
	/**
	 * Logs at error level and returns the exception rather than throwing it, so each caller writes
	 * throw itself.
	 */
	private static PartialSettingsException preparePartialSettingsException(String propName) {
		
		String propNotFoundMsg = String.format("agent env failure - mandatory property [%s] not found", propName);
		LOG.error(propNotFoundMsg);
		
		return new PartialSettingsException(propNotFoundMsg);
	}
	
	private static boolean isNotPositiveInteger(String strVal) {

		try {
			int size = Integer.parseInt(strVal);

			return size <= 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}
}
