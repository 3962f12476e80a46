package io.velradex.onpremise.agents.ftv.scanner.internal;

import io.velradex.onpremise.agents.ftv.util.Try;

/**
 * Runs a scanning task in the calling thread and returns its result. Not handed to another pool
 * thread: a jar task calls this while it iterates the jar's entries (holding the ZipFile's lock),
 * and a class task run by another thread would wait for that lock for ever.
 */
public class ForkJoinTaskExecutor {

    public Try<Boolean> execute(AbstractScanningRecursiveTask task) {
        // invoke runs compute in this thread and returns its Try; an unchecked exception thrown by
        // compute itself is rethrown.
        return task.invoke();
    }
}
