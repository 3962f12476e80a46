/*
 * Parses a comma-separated list of key=value agent options into a map. Invalid pairs and pairs
 * with an empty side are logged and skipped.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import io.velradex.dependencies.org.slf4j.Logger;

public class JvmAgentOptionsParser {
	
	private static Logger LOG = LogFactory.getLogger(JvmAgentOptionsParser.class);
	
	private static final String COMMA = ",";
	private static final String K_To_V = "=";
	
	private String agentArgs;
	
	/**
	 * This map is shared across calls. Repeated parse() or parseOption() calls add to it, and a
	 * later duplicate key overwrites the earlier value.
	 */
	Map<String, String> argsValueMap = new HashMap<>();
	
	public JvmAgentOptionsParser(String agentArgs) {
		this.agentArgs = agentArgs;
	}
	
	/**
	 * Null or empty input returns the map unchanged.
	 */
	public Map<String, String> parse(){
		
		if(StringUtils.isNullOrEmpty(agentArgs)) {
			LOG.info("No jvmAgent options were provided");
			return this.argsValueMap;
		}
		
		String[] options = agentArgs.split(COMMA);
		
		for(String o : options) {
			parseOption(o);
		}

		LOG.info("Parsed agentArguments: {}", argsValueMap);
		
		return this.argsValueMap;
	}
	
	public void parseOption(String option) {
		
		LOG.debug("Parsing option '{}'", option);
		
		// split drops trailing empty pieces: "a=" gives one piece and "x=y=z" gives three, so both
		// are rejected. "=b" gives two pieces with an empty key, which the emptiness check below
		// rejects.
		String[] splits = option.split(K_To_V); 
		
		if(splits.length != 2) {
			LOG.warn("Skipping invalid agentArgs option '{}', cannot resolve key/value pair", option);
			return;
		}
		
		String k = splits[0];
		String v = splits[1];
		
		if(StringUtils.isNotEmpty(k) && StringUtils.isNotEmpty(v)) {
			
			LOG.debug("Parsed option: key='{}', value='{}'", k, v);
			
			this.argsValueMap.put(k, v);
		} else {
			LOG.debug("Skipped empty key or value of the agent options: key='{}', value='{}'", k, v);			
		}
	}

}
