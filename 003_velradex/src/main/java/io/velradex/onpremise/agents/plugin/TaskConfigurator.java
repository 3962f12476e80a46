/*
 * Gives plugin configurators a common base: each subclass holds a Gradle project, implements
 * configure() to wire its behavior into that project's tasks, and finds tasks by name through
 * lookupTask. It also provides a closure that answers false, which a subclass can pass to a task's
 * upToDateWhen so Gradle reruns the task rather than skipping it.
 */
package io.velradex.onpremise.agents.plugin;

import groovy.lang.Closure;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.TaskContainer;

public abstract class TaskConfigurator {
    protected Project project;
    private Logger logger = new GradleLogWrapper(Logging.getLogger(getClass()));

    public TaskConfigurator(Project project) {
        this.project = project;
    }

    public abstract boolean configure();

    protected Task lookupTask(Project project, String taskName) {
        TaskContainer tc = project.getTasks();
        if (tc != null) {
            // Returns null when no task has this name, the same result as a missing container, so
            // callers must check for null before using the task.
            return (Task) tc.findByName(taskName);
        }
        else {
            logger.lifecycle("taskContainer is null");
            return null;
        }
    }

    /**
     * Closure that gradle uses to determine if a task is up-to-date or not. we are using it to disable gradle caching.
     */
    protected final TaskNotUpToDateClosure taskIsNotUpToDateClosure = new TaskNotUpToDateClosure(project);
    public static class TaskNotUpToDateClosure extends Closure<Boolean> {
        private static final boolean closureResult = false;

        public TaskNotUpToDateClosure(Object owner) {
            super(owner);
        }
        @Override
        public Boolean call(){
            return closureResult;
        }
        @Override
        public Boolean call(Object arguments) {
            return call();
        }
        public Object doCall() {
            return closureResult;
        }
    }
}
