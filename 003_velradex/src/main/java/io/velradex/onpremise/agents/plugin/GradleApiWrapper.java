/*
 * Static helpers that set arguments on Gradle tasks by trying one API call first and, if that
 * throws anything, logging the Gradle version at info level and retrying with a second call.
 */
package io.velradex.onpremise.agents.plugin;

import java.util.List;

import org.gradle.api.tasks.JavaExec;
import org.gradle.process.JavaForkOptions;

public final class GradleApiWrapper {

	private GradleApiWrapper() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}

	public static void setJvmArgs(VelradexPluginExtension extension, JavaForkOptions javaForkTask, List<String> jvmArgs) {
		try {
			javaForkTask.setJvmArgs(jvmArgs);
		} catch (Throwable e) {
			logMessage(extension, "setJvmArgs(List<String>)", "jvmArgs(List<String>)"); 
			javaForkTask.jvmArgs(jvmArgs);
		}
	}

	public static void setArgs(VelradexPluginExtension extension, JavaExec javaExecTask, List<String> args) {
    	try {
    		javaExecTask.setArgs(args);
    	}catch(Throwable e) {
    		logMessage(extension, "setArgs(List<String>)", "setArgs(Iterable<String>)"); 
    		
    		// The cast makes Java pick the setArgs(Iterable) overload at compile time instead of
    		// calling setArgs(List) again.
    		javaExecTask.setArgs((Iterable<String>) args);
    	}
	}

	private static void logMessage(VelradexPluginExtension extension, String newApi, String oldApi) {
		extension.getLogger().info("Gradle version:'{}' does not support '{}', using older API '{}' ",
				extension.getProject().getGradle().getGradleVersion(), newApi, oldApi);
	}
}
