/*
 * Walks every file in the tree of a head commit and passes each path that matches the filter to
 * the subclass's consume, then returns what the subclass gathered. If no head commit was given,
 * the most recent log commit is looked up and stored in the field, so later calls reuse it. When
 * no commit can be found, a warning is recorded and the consumed data is returned without a walk.
 */
package io.velradex.onpremise.agents.infra.git.commands.jgit;

import io.velradex.onpremise.agents.infra.git.commands.GitCommand;
import io.velradex.onpremise.agents.infra.git.commands.GitFileFilter;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

import io.velradex.dependencies.org.eclipse.jgit.api.LogCommand;
import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevTree;
import io.velradex.dependencies.org.eclipse.jgit.treewalk.TreeWalk;
import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class GitTreeCommand<T> extends GitCommand<T> implements TreeFilesConsumer<T> {
		
	private static Logger LOG = LogFactory.getLogger(GitTreeCommand.class);	
	public static final String TREE_FILES_COLLECT = "tree files collect";
	
	@Getter @Setter
	private RevCommit headCommit;
	
	@Getter @Setter
	private GitFileFilter filter = new GitFileFilter();

	public GitTreeCommand(GitRepo gitRepo, RevCommit headCommit) {
		super(gitRepo);
		this.headCommit = headCommit;
	}
	
	@Override
	@SneakyThrows
	protected T collectData() {
		// try-with-resources closes the walk on every path, including the early return.
		try (TreeWalk treeWalk = new TreeWalk(getGit().getRepository())) {
			RevTree tree = getLastCommitTree();
			if(tree == null) {
				return getConsumedData();
			}
			
			treeWalk.addTree(tree);
			// Recursive mode descends into subtrees so that only file entries are visited. Turning
			// off post-order stops directories from being reported again after their children.
			treeWalk.setRecursive(true);
			treeWalk.setPostOrderTraversal(false);
			
			while (treeWalk.next()) {
				if(!filter.match(treeWalk.getPathString())) {
					continue;
				}
				
				consume(treeWalk);
			}
			
			return getConsumedData();
		}
	}
	
	@Override
	protected String getErrorMsg() {
		return TREE_FILES_COLLECT;
	}

	private RevTree getLastCommitTree() {
		if(headCommit == null) {
	        LogCommand logCmd = getGit().log().setMaxCount(1);
	        try {
				Iterable<RevCommit> gitLog = logCmd.call();
				// setMaxCount(1) gives at most one commit, which becomes the cached head commit.
				for (RevCommit revCommit : gitLog) {
					headCommit = revCommit;
				}
			} catch (Exception e) {}
		}

		if(headCommit != null) {
			LOG.info("Collecting files tree of HEAD commit {}", headCommit.getName());
			return headCommit.getTree();
		}
		else {
			getGitWorkMonitor().addWarning("HEAD commit is undefined, cannot collect files tree");
			return null;
		}
	}
}
