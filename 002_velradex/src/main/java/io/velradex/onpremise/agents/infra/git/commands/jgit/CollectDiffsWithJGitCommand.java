/*
 * Builds per-file change history for the commits in the git log data. Each commit except the
 * reference commit is diffed against its first parent, or against an empty tree when it has no
 * parent. Adds and deletes are paired into renames, and entries are filtered by path. Each add,
 * delete, modify or rename is recorded in the diff data's tree files map together with the
 * commit's index. A failure in one commit is recorded in the work monitor and does not stop the
 * loop. Afterwards, finalizeTreeFiles gives the request the collected map if it arrived without
 * one.
 */
package io.velradex.onpremise.agents.infra.git.commands.jgit;

import io.velradex.onpremise.agents.infra.git.api.GitServiceApiTypes;
import io.velradex.onpremise.agents.infra.git.commands.CollectDiffsCommand;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.git.commands.GitUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import io.velradex.dependencies.org.eclipse.jgit.diff.DiffEntry;
import io.velradex.dependencies.org.eclipse.jgit.diff.DiffFormatter;
import io.velradex.dependencies.org.eclipse.jgit.diff.RenameDetector;
import io.velradex.dependencies.org.eclipse.jgit.lib.Config;
import io.velradex.dependencies.org.eclipse.jgit.patch.FileHeader;
import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.eclipse.jgit.treewalk.filter.TreeFilter;
import io.velradex.dependencies.org.eclipse.jgit.util.io.DisabledOutputStream;
import io.velradex.dependencies.org.slf4j.Logger;

public class CollectDiffsWithJGitCommand extends CollectDiffsCommand {
	
	private static Logger LOG = LogFactory.getLogger(CollectDiffsWithJGitCommand.class);
	/**
	 * Minimum similarity score, out of 100, that RenameDetector needs before it pairs an add and a
	 * delete as a rename.
	 */
	private static int RENAMED_FILE_SCORE = 25;
	/**
	 * Returned when there is no current commit.
	 */
	private static final List<DiffEntry> EMPTY_LIST = new ArrayList<>();
	
	/**
	 * True when the request came without tree files. Here it only selects the wording of the
	 * summary log line.
	 */
	private boolean partialFilesTree;

	public CollectDiffsWithJGitCommand(GitRepo gitRepo, GitCommandInternalTypes.GitScopeData gitScopeData, GitServiceApiTypes.GitDataRequest gitData) {
		super(gitRepo, gitScopeData, gitData);
		partialFilesTree = gitData.getTreeFiles() == null;		
	}
	
	@Override
	protected void collectDiffsFromPrevBuild() {
		// diffs from previous build are not collected
	}
	
	@Override
	protected void collectCommitsDiffs() {
		// The index advances only for commits that are scanned, so the skipped reference commit
		// uses none. Commits [A, ref, B] get A=0 and B=1.
		int commitIndex = 0;
		for (RevCommit currentCommit : getGitLogData().getRawCommits()) {
			if(getGitScopeData().isRefCommit(currentCommit)) {
				// the reference commit is not scanned for diffs
				continue;
			}
			
			// Merge commits are diffed only against their first parent, so changes that came in
			// through other parents are not attributed to them.
			collectCommitDiffs(getFirstParent(currentCommit), currentCommit, commitIndex++);
		}

		String msgPrefix = partialFilesTree ? "collected partial" : "updated full";
		LOG.info(msgPrefix + " files tree (size {}) from {} commits", getGitDiffData().getTreeFilesMap().size(),
												getGitLogData().getRawCommits().size());
		
		LOG.debug("files tree with commit indicies:{}", getGitDiffData().getTreeFilesMap());
	}
	
	@Override
	protected void finalizeTreeFiles() {
		// The request's own map is kept when it already had one. Only a missing map is replaced
		// with the collected one.
		if(getGitData().getTreeFiles() == null) {
			getGitData().setTreeFiles(getGitDiffData().getTreeFilesMap());
		}
	}

	private RevCommit getFirstParent(RevCommit commit) {
		RevCommit[] parents = commit.getParents();
		// A root commit has no parents, so null is returned and the caller takes the
		// initial-commit path.
		if (parents != null && parents.length > 0) {
			return parents[0];
		}
		
		return null;
	}
	
	/*
	 * Collect diff entries between parentCommit and information tree into gitDiffData 
	 */
	protected List<DiffEntry> collectCommitDiffs(RevCommit parentCommit, RevCommit currentCommit, int currentCommitIndex) {
		if (currentCommit == null) {
			// no current commit, do nothing
			return EMPTY_LIST;
		}
		
		// A parent whose tree is null is handled like a root commit, so the whole current tree is
		// reported as added.
		if (parentCommit == null || parentCommit.getTree() == null) {
			// handle initial commit diffs
			return collectInitialTreeDiffs(currentCommit, currentCommitIndex);
		}
		
		
		// handle diffs between current commit and its parent
		return collectTreesDiffs(parentCommit, currentCommit, currentCommitIndex);
	}
	
	
	@SneakyThrows
	protected int classifyDiffs(DiffFormatter diffFormatter, String commit, int commitIndex, List<DiffEntry> diffs) {
		// Counts only entries that pass the path filter. Callers use the count to choose what to
		// log.
		int handledDiffsCtr = 0;
		for (DiffEntry entry : diffs) {
			// Both paths must match. For adds and deletes one side is JGit's /dev/null
			// placeholder, so the filter sees that path as well.
			if(!isMatchFilter(entry)){
				continue;
			}
			handledDiffsCtr++;
			LOG.trace("Handling diff-entry: {}", DiffEntryPrinter.toString(entry));
			switch (entry.getChangeType()) {
			case ADD:
			case COPY:
				// A copy is recorded the same way as an added file.
				getGitDiffData().putAddedFileIndex(entry, commitIndex);
				break;
			case DELETE:
				getGitDiffData().putDeletedFileIndex(entry, commitIndex);
				break;
			case MODIFY:
				// Turns the entry into a file header so that its edit list, the changed line
				// ranges, can be stored. This relies on the formatter's repository and reader set
				// in createDiffFormatter.
				FileHeader fileHeader = diffFormatter.toFileHeader(entry);
				getGitDiffData().putModifiedFileIndex(entry, commitIndex, fileHeader.toEditList());
				break;
			case RENAME:
				getGitDiffData().putRenamedFileIndex(entry, commitIndex);
				break;
			default:
				break;
			}
		}
		
		return handledDiffsCtr;
	}

	private boolean isMatchFilter(DiffEntry entry) {
		return getFilter().match(entry.getNewPath()) &&
			   getFilter().match(entry.getOldPath());
	}

	/*
	 * Collect diff entries information in a similar way to `git diff . <commit>`
	 */
	private List<DiffEntry> collectInitialTreeDiffs(RevCommit currentCommit, int currentCommitIndex) {
		List<DiffEntry> diffEntries = null;
		
		try (DiffFormatter diffFormatter = createDiffFormatter()) {
			// Scanning against a null old tree reports every file of the commit as ADD.
			diffEntries = diffFormatter.scan(null, currentCommit.getTree());
			int handledDiffs = classifyDiffs(diffFormatter, currentCommit.getName(), currentCommitIndex, diffEntries);
			
			if(handledDiffs > 0) {
				LOG.info("handled {} diffs for initial commit {}", handledDiffs, GitUtils.shortId(currentCommit));
			}			
		} catch (Throwable e) {
			getGitWorkMonitor().addException(String.format("failed to handle diffs for initial commit %s", GitUtils.shortId(currentCommit)),
																getClass(), e);
		}
		
		return diffEntries;
	}
	
	/*
	 * Collect diff entries information in a similar way to `git diff <left commit> <right commit>`
	 */
	private List<DiffEntry> collectTreesDiffs(RevCommit parentCommit, RevCommit currentCommit, int currentCommitIndex) {
		List<DiffEntry> diffEntries = null;
		
		try (DiffFormatter diffFormatter = createDiffFormatter()) {
			diffEntries = diffFormatter.scan(parentCommit.getTree(), currentCommit.getTree());
			// Replaces add/delete pairs whose contents are similar enough with RENAME entries
			// before classification.
			diffEntries = improveRenamedFilesDetection(diffEntries);
			int handledDiffs = classifyDiffs(diffFormatter, currentCommit.getName(), currentCommitIndex, diffEntries);
			if(handledDiffs > 0) {
				getGitWorkMonitor().addDebug(String.format("commitIndex=%s - handled diffs between commits %s .. %s, diff-entries (%s): %s",
														   currentCommitIndex,
														   toStringCommitInfo(currentCommit),
														   toStringCommitInfo(parentCommit),
														   diffEntries.size(),
														   DiffEntryPrinter.toString(diffEntries)));
			}
			else {
				getGitWorkMonitor().addDebug(String.format("commitIndex=%s - no diffs between commits %s .. %s",
						   currentCommitIndex,
						   toStringCommitInfo(currentCommit),
						   toStringCommitInfo(parentCommit)));
			}
		} catch (Throwable e) {
			getGitWorkMonitor().addException(String.format("failed to handle diffs between commits %s .. %s",
																GitUtils.shortId(parentCommit), GitUtils.shortId(currentCommit)),
																getClass(), e);
		}
		
		return diffEntries;
	}
	
	@SneakyThrows
	private List<DiffEntry> improveRenamedFilesDetection(List<DiffEntry> diffEntries) {
		RenameDetector renameDetector = new RenameDetector(getGit().getRepository());
		renameDetector.addAll(diffEntries);
		renameDetector.setRenameScore(RENAMED_FILE_SCORE);
		return renameDetector.compute();
	}

	private DiffFormatter createDiffFormatter() {
        // Output goes to a discarding stream, because only the entries and file headers are used
        // and no patch text is written.
        DiffFormatter diffFormatter = new DiffFormatter(DisabledOutputStream.INSTANCE);
        diffFormatter.setRepository(getGit().getRepository());
        // ANY_DIFF keeps only paths whose content differs between the two trees.
        diffFormatter.setPathFilter(TreeFilter.ANY_DIFF);
        // The config turns on diff.renames for the formatter's own rename detection.
        diffFormatter.setReader(getGit().getRepository().newObjectReader(), createRenameConfig());
		return diffFormatter;
	}
	
	 /**
     * @return {@link org.eclipse.jgit.lib.Config} to enable rename detection in {@link DiffFormatter}
     */
    private Config createRenameConfig() {
        final Config config = new Config();
        config.setBoolean("diff", null, "renames", true);
        return config;
    }
    
    private String toStringCommitInfo(RevCommit commit) {
    	// For example, a merge commit is shown as its short id followed by "(merge commit)".
    	return String.format("%s%s", GitUtils.shortId(commit), GitUtils.isMergeCommit(commit) ? "(merge commit)" : "");
    }
    
    /**
     * Formats diff entries for log and debug output. A side that has no object, the old side of an
     * add or the new side of a delete, is shown as "-".
     */
    static class DiffEntryPrinter {
    	private final static String PATH_AND_HASH_FMT = "(%s, %s)";
    	private final static String SINGLE_PATH_FMT = "%s, old(%s), new(%s)";
    	private final static String NO_HASH = "-";
    	
    	static String toString(DiffEntry entry) {
    		StringBuilder builder = new StringBuilder();
			builder.append(entry.getChangeType()).append(": ");
			switch (entry.getChangeType()) {
	    		case ADD:
	    			builder.append(String.format(SINGLE_PATH_FMT, entry.getNewPath(), NO_HASH, GitUtils.shortId(entry.getNewId().name())));
	    			break;
	    		case COPY:
	    		case RENAME:
	    		case MODIFY:
	    			// When the path is unchanged, one path is printed with both hashes. Otherwise
	    			// each path is paired with its own hash.
	    			if(entry.getOldPath().equals(entry.getNewPath())) {
	    				builder.append(String.format(SINGLE_PATH_FMT, entry.getNewPath(), GitUtils.shortId(entry.getOldId().name()), GitUtils.shortId(entry.getNewId().name())));
	    			}
	    			else {
		    			builder.append("old").append(String.format(PATH_AND_HASH_FMT, entry.getOldPath(), GitUtils.shortId(entry.getOldId().name())))
		    				   .append(", new").append(String.format(PATH_AND_HASH_FMT, entry.getNewPath(), GitUtils.shortId(entry.getNewId().name())));
	    			}
	    			break;
	    		case DELETE:
	    			builder.append(String.format(SINGLE_PATH_FMT, entry.getOldPath(), GitUtils.shortId(entry.getOldId().name()), NO_HASH));
	    			break;
    		}
    		
			return builder.toString();    	
    	}
    	
    	static String toString(List<DiffEntry> entries) {
    		StringBuilder builder = new StringBuilder("[");
    		
    		int ctr = 1;
    		for (DiffEntry diffEntry : entries) {
				builder.append(toString(diffEntry));
				// A separator is added after every entry but the last. With 3 entries, commas
				// follow entries 1 and 2 only.
				if(ctr++ < entries.size()) {
					builder.append(", ");
				}
			}
    		
    		builder.append("]");
    		
    		return builder.toString();
    	}
    }
	

}
