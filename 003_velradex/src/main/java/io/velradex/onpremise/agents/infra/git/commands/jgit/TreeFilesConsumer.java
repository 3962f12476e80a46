package io.velradex.onpremise.agents.infra.git.commands.jgit;

import io.velradex.dependencies.org.eclipse.jgit.treewalk.TreeWalk;

/**
 * Used by a tree walk: consume is called per entry, then getConsumedData returns the accumulated
 * result.
 */
public interface TreeFilesConsumer<T> {
    /**
     * Consume the current treeWalk entry and collect its data
     * @param treeWalk the tree walk positioned on the entry to consume
     */
    void consume(TreeWalk treeWalk);

    /**
     * allows access to the consumed data by the consume method
     */
    T getConsumedData();
}
