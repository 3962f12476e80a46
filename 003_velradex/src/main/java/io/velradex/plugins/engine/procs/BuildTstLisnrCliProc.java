/*
 * Builds the test-listener CLI data for the current module and checks that the argument string for
 * the module's build tool carries a javaagent: option. On success it stores the data per module in
 * the shared execution data; otherwise the result is a failure.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.api.TstListnrCliData;
import io.velradex.plugins.engine.clibuilders.TstListnrCliBuilder;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

public class BuildTstLisnrCliProc extends PluginGoalProc {

	private static final String ERR_PREFIX = "Test listener CLI ";

	public BuildTstLisnrCliProc(PluginGoal goal) {
		super(goal);
	}
	@Override
	public void execute() {
		TstListnrCliBuilder cliBuilder = new TstListnrCliBuilder(getGoal(), getExecData());
		TstListnrCliData cliData = cliBuilder.executeAsCliData();
		if (isValidCliArg(cliData)){
			getExecData().setTstLisnrCliData(getModuleName(), cliData);
			setSuccess();
		} else {
			setFailure("Failed prepare test listener args line");
		}
	}
	
	/**
	 * Maven is checked by its own test-listener CLI string. Both gradle and sbt are checked by the
	 * Gradle plugin java-agent argument. Any other plugin type counts as invalid.
	 */
	private boolean isValidCliArg(TstListnrCliData cliData) {
		switch(getGoal().getPluginType()) {
		case maven: return isValidJavaAgentArg(cliData.getMavenPluginTstLisnrCli());
		case gradle: return isValidJavaAgentArg(cliData.getGradlePluginJavaAgentArg());
		case sbt: return isValidJavaAgentArg(cliData.getGradlePluginJavaAgentArg());
		default: return false;
		}
	}
	
	/**
	 * Records a specific reason for a null, empty or javaagent-free string before returning false,
	 * so the failure says which check rejected it.
	 */
	private boolean isValidJavaAgentArg(String cliStr) {
		if (StringUtils.isNullOrEmpty(cliStr)) {
			setFailure(ERR_PREFIX + "is empty");
			return false;
		}
		if (!cliStr.contains("javaagent:")) {
			setFailure(String.format("%s does not contain the argument '%s'", ERR_PREFIX, "javaagent:"));
			return false;
		}
		return true;
	}


	@Override
	public String getName() {
		return "BuildTstListnrJvmArgs";
	}
}
