package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;

/**
 * Callback to allow modifications on a fileDiffs object.
 *
 */
public interface FileDiffsModifier<T> {

    /**
     * Modify given file diffs object with given data.
     *
     * @param fileDiffs
     *         - the file diffs to modify
     * @param data
     *         - data to use for modifying
     * @return true if file data was modified, false otherwise.
     */
    boolean modify(GitDiffsTypes.FileDiffs fileDiffs, T data);

}
