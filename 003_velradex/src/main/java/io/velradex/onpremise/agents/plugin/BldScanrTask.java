package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.token.TokenValueFormatter;

import java.io.File;
import java.util.List;

import org.gradle.api.Task;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.JavaExec;

public class BldScanrTask extends VelradexTask {

	private static final String BUILD_SCANNER_MAIN_CLASS = "io.velradex.onpremise.agents.buildscanner.main.App";
	
    /**
     * The parent task; only its name is used here, to name the exec task.
     */
    private Task compileTask;

	public BldScanrTask(Task compileTask, VelradexPluginExtension extension) {
		super(extension);
        this.compileTask = compileTask;
	}

	@Override
	protected boolean executePluginGoal() {
		// A default workspace path is filled in before the engine goal reads it.
		getExtension().setDefaultWorkspacepathIfNull();
		return getPluginEngine().executeBldScanrGoal(this).isOk();
	}

    @Override
    public boolean postExecute() {
        // The result of postExecute is whether the scanner run succeeded.
        return runBuildScanner();
    }
    /**
     * Creates a JavaExec task that runs the build scanner jar with its CLI arguments
     * and system properties, and executes it.
     */
	private boolean runBuildScanner() {
        JavaExec buildScanrExecTask;

	    getLogger().lifecycle("Trying tu run the build scanner for module '{}'",getModuleName());


		// For example, parent "classes" gives "build-scan-classes". Creating a second task with
		// the same name in one project throws, which the catch below turns into false.
		String executionName = "build-scan-" + compileTask.getName();

        // Catching Throwable also covers linkage errors from Gradle API differences, so any
        // failure returns false and does not break the build.
        try{
            buildScanrExecTask = (JavaExec) getExtension().getProject().getTasks().create(executionName, JavaExec.class);
            setExecTaskArgs(buildScanrExecTask);
            buildScanrExecTask.systemProperties(getExecData().getBldScanrCliData(getModuleName()).getGradlePluginSysProps());
            setMainClassForTask(buildScanrExecTask);
            File bldScanrJar = new File(getExecData().getBldScanrLocation());
            buildScanrExecTask.classpath(bldScanrJar.getAbsolutePath());
            buildScanrExecTask.setDescription("Run VelraDex Build Scanner");

    		// Token values in the args are truncated before they are logged.
    		getLogger().info("JavaExec CLI:{}",  TokenValueFormatter.truncateTokenInArgs(buildScanrExecTask.getArgs()));
            buildScanrExecTask.exec();
            return true;
        }catch(Throwable e) {
            getLogger().error("Failed to run build-scanner. Error: ", e);
            return false;
        }
    }

	/**
	Uses the older setMain where available, otherwise falls back to the mainClass property.
	*/
	private static void setMainClassForTask(JavaExec buildScanrExecTask) throws ReflectiveOperationException {
		// Only NoSuchMethodError is caught here; any other failure reaches the catch in
		// runBuildScanner. getMainClass (newer Gradle) is not in the compile-time Gradle API, so it
		// is reached by reflection.
		try {
			buildScanrExecTask.setMain(BUILD_SCANNER_MAIN_CLASS);
		} catch(NoSuchMethodError e) {
			((Property<String>) JavaExec.class.getMethod("getMainClass").invoke(buildScanrExecTask)).set(BUILD_SCANNER_MAIN_CLASS);
		}
	}

	private void setExecTaskArgs(JavaExec buildScanrExecTask) {
        List<String> args = getExecData().getBldScanrCliData(getModuleName()).getGradlePluginJvmArg();
		GradleApiWrapper.setArgs(getExtension(), buildScanrExecTask, args);
    }

	@Override
	public String getName() {
	    return "build scanner";
    }
}
