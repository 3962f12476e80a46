package io.velradex.onpremise.agents.infra.git.jgit.commands;

/**
 * Receives each file path listed by 'git ls-tree' (relative to the repository root) that passed the
 * command's file filter.
 */
public interface TreeFilesConsumer {
    /**
     * Called once for each listed path. Paths that failed the filter never reach it.
     */
    void consume(String filePath);
}
