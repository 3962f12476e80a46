package io.velradex.onpremise.agents.plugin;

import java.util.ArrayList;
import java.util.List;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public class BldScanrConfigurator extends TaskConfigurator{

    public static final String DEFAULT_CLASSES_LOCATION = "classes";
    public static final String DEFAULT_TASK_NAME = "classes";
    /**
     * Replaced in configure() once the extension's log settings are known.
     */
    private Logger logger = new GradleLogWrapper(Logging.getLogger(getClass()));

    public BldScanrConfigurator(Project project) {
        super(project);
    }

    /**
     * Attaches the build scanner action to run after the configured parent task.
     * When useGradleCache is off, the parent task is marked as never up-to-date.
     * Nothing is configured in test-only mode.
     */
	@Override
	public boolean configure() {
		VelradexPluginExtension velradexExtension = getVelradexExtension();
        logger = new GradleLogWrapper(Logging.getLogger(getClass()), !velradexExtension.isLogPluginMinimal(), velradexExtension.getLogLevel());
		// Returns true so test-only mode counts as configured, even though no action is attached.
		if(velradexExtension.isRunTestOnly() || velradexExtension.isRunFunctionalTests()) {
            logger.info("VelraDex is in test-only mode. Skipping build-scanner configuration.");
            return true;
        }

        //find the parent task which will trigger the build scanner after completing
        Task parentTask = lookupTask(project, velradexExtension.getBuildScanTaskName());
        // A false return tells the caller that nothing was attached for this project.
        if (parentTask == null) {
            logger.lifecycle("project '{}', task '{}': skipping build-scanner since task is 'null'", project.getName(), velradexExtension.getBuildScanTaskName());
            return false;
        }

        //create the "build scanner" action
        BuildScannerAction action = new BuildScannerAction(velradexExtension, parentTask);

        // doLast actions run only when the parent task itself runs, so an up-to-date parent would
        // also skip the scanner.
        if (velradexExtension.isUseGradleCache() == false) {
            logger.lifecycle("project '{}', task '{}': useGradleCache is 'false', Gradle cache will NOT be used for build scanner", project.getName(), velradexExtension.getBuildScanTaskName());
            parentTask.getOutputs().upToDateWhen(taskIsNotUpToDateClosure);
        } else {
            logger.lifecycle("project '{}', task '{}': useGradleCache is 'true', Gradle cache MIGHT BE used for build scanner", project.getName(), velradexExtension.getBuildScanTaskName());
        }

        //run the build scanner action when the parent task is done
        parentTask.doLast(action);
        return true;
    }

    /**
     * Returns the plugin extension, filling in the default build-scan task name
     * and classes locations when they are not set.
     */
    VelradexPluginExtension getVelradexExtension(){
        // Gradle's getByName throws UnknownDomainObjectException if no extension named "velradex"
        // is registered.
        VelradexPluginExtension pluginExtension = (VelradexPluginExtension) project.getExtensions().getByName(Constants.PLUGIN_EXTENSION_NAME);
        // Both flags are read before either setter runs. The resolved values are written back into
        // the extension, so a second call changes nothing.
        boolean hasClassesLocationAlreadySet = !pluginExtension.getClassesLocations().isEmpty();
        boolean hasBuildScanTaskNameAlreadySet = pluginExtension.getBuildScanTaskName()!=null;
        pluginExtension.setBuildScanTaskName(resolveBuildScanTaskName(pluginExtension,hasBuildScanTaskNameAlreadySet));
        pluginExtension.setClassesLocations(resolveClassesLocations(pluginExtension, hasClassesLocationAlreadySet));
        return pluginExtension;
    }

    /**
     * An empty list counts as unset and is replaced by a new list that holds only "classes".
     */
    private List<String> resolveClassesLocations(VelradexPluginExtension pluginExtension, boolean hasClassesLocationAlreadySet){
        if(hasClassesLocationAlreadySet){
            return pluginExtension.getClassesLocations();
        }else{
            List<String> result = new ArrayList<String>();
            result.add(DEFAULT_CLASSES_LOCATION);
            return result;
        }
    }
    /**
     * A null name becomes "classes", the same default as the classes location.
     */
    private String resolveBuildScanTaskName(VelradexPluginExtension pluginExtension, boolean buildScanTaskNameAlreadySet){
        if(buildScanTaskNameAlreadySet){
            return pluginExtension.getBuildScanTaskName();
        }else{
            return DEFAULT_TASK_NAME;
        }
    }
}
