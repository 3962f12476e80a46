/*
 * Collects the path of every file in a commit's tree that passes the filter into a GitFilesLookup.
 * GitTreeCommand walks the tree and calls consume once for each matching file, and collectData
 * then logs the total and returns the same lookup.
 */
package io.velradex.onpremise.agents.infra.git.commands.jgit;

import io.velradex.onpremise.agents.infra.git.commands.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.dependencies.org.slf4j.Logger;

public class GitFilesLookupCommand extends GitTreeCommand<GitFilesLookup> {

	private static Logger LOG = LogFactory.getLogger(GitFilesLookupCommand.class);
	
	/**
	 * A single lookup is kept for the life of the command, so it is both filled by consume and
	 * returned by collectData.
	 */
	private GitFilesLookup filesLookup = new GitFilesLookup();
	
	public GitFilesLookupCommand(GitRepo gitRepo, RevCommit headCommit) {
		super(gitRepo, headCommit);
	}
	
	public GitFilesLookupCommand(GitRepo gitRepo) {
		// A null head commit lets GitTreeCommand resolve the latest commit from the log when data
		// is collected.
		this(gitRepo, null);
	}

	@Override
	public void consume(TreeWalk treeWalk) {
		filesLookup.addGitFile(treeWalk.getPathString());
	}

	@Override
	public GitFilesLookup getConsumedData() {
		return filesLookup;
	}
	
	@Override
	protected GitFilesLookup collectData() {
		super.collectData();
		
		LOG.info("collected {} file names from 'git'", filesLookup.getSize());
		LOG.debug("File names :\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, filesLookup.getTreeFilesMap()));
		
		return filesLookup;
	}

}
