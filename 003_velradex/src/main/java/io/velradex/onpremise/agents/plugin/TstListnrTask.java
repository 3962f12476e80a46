/*
 * Runs the test-listener goal for one test task and copies what the goal produced into the
 * extension, where the configurator later reads it to change the task's JVM settings.
 */
package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

public class TstListnrTask extends VelradexTask {
    private String testTaskName;

    public TstListnrTask(VelradexPluginExtension extension, String testTaskName) {
        super(extension);
        this.testTaskName = testTaskName;
    }

    @Override
    public boolean postExecute() {
        getExtension().setJavaAgentArg(getExecData().getTstLisnrCliData(getModuleName()).getGradlePluginJavaAgentArg());
        getExtension().setJavaAgentJvmParams(getExecData().getTstLisnrCliData(getModuleName()).getGradlePluginSysProps());
        getExtension().setTestListenerPath(getExecData().getTstLisnrLocation());
        getLogger().info("TstListnrTask done:");
        getLogger().info("javaAgentArg:'{}'", getExtension().getJavaAgentArg());
        getLogger().info("javaAgentJvmParams:'{}'",  TokenValueFormatter.toStringSysPropertiesWithToken(getExtension().getJavaAgentJvmParams()));
        getLogger().info("testListenerPath:'{}'", getExtension().getTestListenerPath());
        return true;
    }

    @Override
    protected boolean executePluginGoal() {
        // The stage is set first because getParams copies the current test stage into the
        // parameters only once, on its first call, so the stage has to be in place before anything
        // reads the parameters.
        getExtension().updateCurrentTestStage(testTaskName);
        return getPluginEngine().executeTstLisnrGoal(this).isOk();
    }

    @Override
    public String getName() {
        return "test listener";
    }
}
