package io.velradex.onpremise.agents.java.agent.core;

import java.lang.instrument.Instrumentation;

/**
 * Entry point that delegates both command line runs (e.g 'java -jar agent.jar') 
 * and agent startup to the test listener's PreMain. 
 */
public class PreMain
{
	/**
	 * Command-line entry; all arguments pass through unchanged.
	 */
	public static void main(String[] args)
	{
		io.velradex.onpremise.agents.testlistener.main.PreMain.main(args);
	}
	
	/**
	 * Invoked when the agent is loaded at JVM startup; agentArgs is the string the agent was launched with.
	 */
	public static void premain(String agentArgs, Instrumentation instrumentationInstance)
	{
		// Both arguments are forwarded unchanged, so any parsing of agentArgs happens in the
		// delegate.
		io.velradex.onpremise.agents.testlistener.main.PreMain.premain(agentArgs, instrumentationInstance);
	}

}
