package io.velradex.onpremise.agents.plugin;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;
import java.util.Set;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

/**
 * The class implements a hook action on the parent task which runs the build scanner task
 * if there is anything to scan
 */
public class BuildScannerAction implements Action<Task>{

	/**
	 * Replaced in execute() with a logger that follows the extension's log settings.
	 */
	private Logger logger = new GradleLogWrapper(Logging.getLogger(this.getClass()));
    
    private final VelradexPluginExtension velradex;
	private final Task parentTask;

    public BuildScannerAction(VelradexPluginExtension velradex, Task parentTask) {
        this.velradex = velradex;
        this.parentTask = parentTask;
    }

	@Override
	public void execute(Task task) {
		logger = new GradleLogWrapper(Logging.getLogger(this.getClass()), !velradex.isLogPluginMinimal(), velradex.getLogLevel());

        Project project = task.getProject();

        // The cached flag is written on every run, true or false, so a value from an earlier run
        // never remains.
        if(shouldUseGradleCache()) {
        	// this is relevant only for reporting
        	velradex.setBuildScanCached(true);
            logger.lifecycle("project '{}', task '{}': build scan cached for build-scanner", project.getName(), task.getName());
        } else {
	        velradex.setBuildScanCached(false);
        }

	    //Check if task has any classes to scan
	    if(!hasAnyClassesToScan(velradex, project) && useModuleNamesDisabled()) {
            List<String> classesLocations = velradex.getClassesLocations();
            String joined = StringUtils.join(classesLocations, ",");
            logger.lifecycle("project '{}', task '{}': skipping build-scanner since task has no any classes to scan, examined locations: {}", project.getName(), task.getName(), joined);
            return;
        }

        //Execute the action
		logger.lifecycle("project '{}',  task '{}',  adding build-scanner", project.getName(), parentTask.getName());
		executeBuildScannerTask(parentTask, velradex);
	}

    /**
     * Reads info from sys props to know if modules required for TIA
     * by default we don't require module so assume that TIA.useModuleName=false
     */
    private boolean useModuleNamesDisabled() {
        // The value may be a String or a Boolean, and any other type counts as disabled. The
        // default "false" makes this method return true.
        Object useModuleNameSetting = velradex.getConfiguredVelradexJvmParam("sl.tia.useModuleName", "false");
        if(useModuleNameSetting instanceof String) {
            return !Boolean.parseBoolean(useModuleNameSetting.toString());
        } else if(useModuleNameSetting instanceof Boolean) {
            return !((Boolean) useModuleNameSetting);
        } else {
            return true;
        }
    }

    /**
     * Returns true when useGradleCache is set and none of the parent task's
     * dependencies did any work.
     */
    private boolean shouldUseGradleCache() {
        final Project project = parentTask.getProject();
        if (velradex.isUseGradleCache()) {
            // Only direct dependencies are checked, and one that did work is enough to count as
            // not cached. With no dependencies at all, the result is cached.
            Set<? extends Task> previousTasks = parentTask.getTaskDependencies().getDependencies(parentTask);
            boolean anyPrevTaskDidWork = false;
            for(Task previousTask : previousTasks) {
                if (previousTask.getDidWork()) {
                    logger.lifecycle("project '{}',  task '{}' prev task '{}' did work", project.getName(), parentTask.getName(), previousTask.getName());
                    anyPrevTaskDidWork = true;
                }
            }
            if (!anyPrevTaskDidWork) {
                 logger.lifecycle("project '{}',  task '{}', prev tasks was cached, skip running build-scanner", project.getName(), parentTask.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Check if any of the requested classes dirs exists
     */
    private boolean hasAnyClassesToScan(VelradexPluginExtension velradex, Project project) {
        // Each location is relative to the build dir, so "classes" under /p/build gives
        // /p/build/classes. An empty list returns false.
        for(String classesLocation : velradex.getClassesLocations()) {
            String classPath = FileAndFolderUtils.join(project.getBuildDir().getAbsolutePath(), classesLocation);
            if(FileAndFolderUtils.isFolderExists(classPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param parentTask - The task which when it finish successfully we want to run the bldScanner task
     * @param velradex - the velradex plugin extension which holds the configuration
     */
   	private void executeBuildScannerTask(Task parentTask, VelradexPluginExtension velradex) {
   		
		// Checked after the cache and classes checks, so those still log and set the cached flag
		// when Velradex is disabled.
		if(velradex.isVelradexDisabled()) {
            logger.lifecycle("skip VELRADEX integration: build-scanner will not run");
            return;
        }

        // A new BldScanrTask is made on each action run and executed directly.
        BldScanrTask task = new BldScanrTask(parentTask, velradex);
        task.execute();
    }
}
