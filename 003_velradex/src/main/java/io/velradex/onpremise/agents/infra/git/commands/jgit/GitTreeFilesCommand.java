/*
 * Records, for each tree-walk entry passed to consume, its path mapped to the hex object id of the
 * walk's first tree, in one map per instance. collectData runs the superclass collection, logs
 * that map at debug level and returns it. getConsumedData returns the same map.
 */
package io.velradex.onpremise.agents.infra.git.commands.jgit;

import static io.velradex.onpremise.agents.infra.logging.Level.DEBUG;

import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.TreeFileData;
import io.velradex.onpremise.agents.infra.git.api.GitFilesTypes.TreeFilesMap;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import io.velradex.dependencies.org.slf4j.Logger;

public class GitTreeFilesCommand extends GitTreeCommand<TreeFilesMap> {


    private static Logger LOG = LogFactory.getLogger(GitTreeFilesCommand.class);

    /**
     * Shared by consume, getConsumedData and collectData, and never cleared, so entries build up
     * across calls on one instance. A repeated path replaces its earlier entry.
     */
    private TreeFilesMap treeFiles = new TreeFilesMap();

    public GitTreeFilesCommand(GitRepo gitRepo, RevCommit headCommit) {
        super(gitRepo, headCommit);
    }

    /**
     * Passes a null head commit to the superclass.
     */
    protected GitTreeFilesCommand(GitRepo gitRepo) {
        this(gitRepo, null);
    }

    @Override
    public void consume(TreeWalk treeWalk) {
        // Index 0 is the first tree added to the walk, and name() gives its object id as a hex
        // string.
        treeFiles.put(treeWalk.getPathString(), new TreeFileData(treeWalk.getObjectId(0).name()));
    }

    @Override
    public TreeFilesMap getConsumedData() {
        return treeFiles;
    }

    @Override
    protected TreeFilesMap collectData() {
        super.collectData();
        // The map is formatted for DEBUG before the call, so that work happens even when debug
        // logging is off.
        LOG.debug("Collected git tree-files :\n{}", LogLevelToStringFormatter.toString(DEBUG, treeFiles));
        return treeFiles;
    }

}
