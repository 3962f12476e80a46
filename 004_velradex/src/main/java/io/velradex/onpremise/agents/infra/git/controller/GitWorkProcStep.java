package io.velradex.onpremise.agents.infra.git.controller;

/**
 *  General functionality of a single work step (see GitWorkProc) which also produces some data
 *
 * @param <T> the type of data the step produces - for instance, for "get git files" step -  T is List<GitFileData>
 * @param <I> the type of input data the step requires to work
 *
 */
public abstract class GitWorkProcStep<T, I> extends GitWorkProc<T>{

    public GitWorkProcStep(GitController controller) {
        super(controller);
    }

    public abstract T getData();
    public abstract void setInput(I input);

    /**
     * Null means that execute returned false. A step whose data can itself be null cannot be told
     * apart from a failure this way.
     */
    public T executeStep(I input) {
        setInput(input);
        if (execute()) {
            return getData();
        }
        return null;
    }
}
