/*
 * Reads repository facts for a workspace through JGit: the origin remote URL, recent commit ids
 * and detailed commit records. Each public method goes through getGit, which finds a .git
 * directory by listing the workspace and then each parent folder in turn, opens it and caches the
 * Git handle in a field for later calls. Errors are caught and logged, and the methods then return
 * an empty string or whatever list entries were gathered before the failure, so callers never see
 * an exception from these methods.
 */
package io.velradex.javaBuildAgent.scm;

import io.velradex.javaBuildAgent.entity.CommitLogData;
import io.velradex.onpremise.agents.commons.io.FileAndFolderUtils;
import io.velradex.onpremise.agents.commons.logging.ILogFactory;
import io.velradex.onpremise.agents.commons.logging.ILogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;

public class GitIntegration extends SCMIntegration {

	private final ILogger logger;
	
	
	/**
	 * Cached handle filled by getGit on the first successful open; while it stays null, every call
	 * repeats the folder search.
	 */
	private Git git = null;

    /**
     * When true, a workspace path that is not a directory is mapped to a real file or folder
     * before searching, instead of giving up.
     */
    private boolean reportEmptyModule;
	
	/**
	 * Folder name at which the upward search stops, matched case-insensitively; with null no name
	 * matches, so the search can climb to the file system root.
	 */
	private String topMostGitFolderToSearch;

	public GitIntegration(ILogFactory logFactory, String workspacePath) {
		this(logFactory, workspacePath,false, null);
	}

    public GitIntegration(ILogFactory logFactory, String workspacePath, boolean reportEmptyModule) {
        this(logFactory, workspacePath,reportEmptyModule, null);
    }

	/**
	 * The shorter constructors delegate here with reportEmptyModule false and/or no stop folder.
	 */
	public GitIntegration(ILogFactory logFactory, String workspacePath, boolean reportEmptyModule, String topMostGitFolderToSearch) {
		super(SCMType.GIT, workspacePath);
		this.logger = logFactory.getLogger("GitIntegration");
		this.reportEmptyModule =reportEmptyModule;
		this.topMostGitFolderToSearch = topMostGitFolderToSearch;
	}
	
	@Override
	public String discoverRepositoryUrlSafe() {
		String url = "";
		try{
			Git git = getGit();
			if(git == null) {
				logger.warning("Unable to get repository url. 'Git' object is 'null'.");
				return url;
			}
			Repository repository = git.getRepository();
			Config storedConfig = repository.getConfig();
			url = storedConfig.getString("remote", "origin", "url");
			
			logger.info("Find git repositoryUrl for remote 'origin': {}",url);
			return url;
		}
		catch ( Exception e)
		{
			logger.error("Unable to get repository url.",e);
		}
		return "";
	}

	@Override
	public List<String> discoverCommitHistorySafe(int commitHistoryLength) {
		List<String> commitHistory = new ArrayList<>();
		try{
            Git git = getGit();
			if(git == null) {
				logger.warning("Unable to get commit history. 'Git' object is 'null'.");
				return commitHistory;
			}
			// The log starts at HEAD and is capped at commitHistoryLength entries; only the commit
			// ids (hex names) are kept.
			LogCommand logCommand = git.log().setMaxCount(commitHistoryLength);
			Iterable<RevCommit> gitLog = logCommand.call();
			
			for(RevCommit revCommit : gitLog) {
				commitHistory.add(revCommit.getName());
			}
		}
		catch ( Exception e)
		{
			logger.error("Unable to get git commit history.",e);
		}
		return commitHistory;
	}

    @Override
    public List<CommitLogData> discoverCommitLogSafe(int commitHistoryLength) {
        List<CommitLogData> commitLog = new ArrayList<>();
        try{
            Git git = getGit();
            if(git == null) {
                logger.warning("Unable to get commit log. 'Git' object is 'null'.");
                return commitLog;
            }
            LogCommand logCommand = git.log().setMaxCount(commitHistoryLength);
            Iterable<RevCommit> gitLog = logCommand.call();

            for(RevCommit revCommit : gitLog) {
                PersonIdent authorIdent = revCommit.getAuthorIdent();
                PersonIdent committerIdent = revCommit.getCommitterIdent();
                CommitLogData commitLogData = new CommitLogData(revCommit.getName(),
                        authorIdent.getName(),
                        authorIdent.getEmailAddress(),
                        committerIdent.getName(),
                        committerIdent.getEmailAddress(),
                        authorIdent.getWhen().getTime(),
                        committerIdent.getWhen().getTime(),
                        revCommit.getFullMessage());
                commitLog.add(commitLogData);
            }
        }
        catch ( Exception e)
        {
            logger.error("Unable to get git commit log.",e);
        }
        return commitLog;
    }
	
	/**
	 * A failed lookup or open is not cached, so a later call tries again from scratch.
	 */
	private Git getGit() {
		if(git != null ) {
			return git;
		}
		File gitFolder = findGitFolder(workspacePath);
		if(gitFolder == null) {
			logger.error("Unable to get Git object. Unable to find git folder inside '" + 
					workspacePath + "'.");
			return null;
		}
		try {
			git = Git.open(gitFolder);
		} catch (IOException e) {
			logger.error("Unable to get Git object.", e);
			return null;
		}
		
		return git;
	}
	
	/**
	 * Recursive upward search. Example with stop name "b" and path /a/b/c: /a/b/c is listed for
	 * .git, then the recursion reaches /a/b, whose name matches, so null is returned and /a/b
	 * itself is never listed.
	 */
	private File findGitFolder(String path) {
		if(path == null) {
			logger.warning("Got null as 'path'.");
			return null;
		}
		File workspace = new File(path);
		// The stop check runs before listing, so the named folder is excluded from the search, not
		// included.
		if (workspace.getName().equalsIgnoreCase(topMostGitFolderToSearch)) {
			return null;
		}
		if(!workspace.isDirectory()){
            if (!reportEmptyModule) {
                logger.warning("The argument 'path' '"+ path + "' is not a directory.");
                return null;
            }
			// For a missing module folder, FileAndFolderUtils picks the first existing folder or
			// file to start from; a null result ends the search.
			workspace = resolveNonExistsWorkspace(workspace);
            if(workspace == null) {
                logger.warning("The argument 'path' '" + path + "' is not a directory.");
                return null;
            }
		}
		// Only direct children are checked here; deeper subfolders are never searched, only
		// parents.
		File f = loopFilesToFindGitFolder(workspace);
		if(f != null) {
			return f;
		}
		if(workspace != null) {
			// A parent of null means the file system root was reached without finding .git.
			workspace = workspace.getParentFile();
			// reached the file system root without finding a git folder
			if(workspace == null) {
				return null;
			}
			f = findGitFolder(workspace.getAbsolutePath());
			if(f!= null) {
				return f;
			}
		}		
		
		return null;
	}

    private File resolveNonExistsWorkspace(File workspace) {
		return FileAndFolderUtils.discoverFirstRealFolderOrFile(workspace);
    }

    /**
     * Returns the first child named exactly ".git" that is a directory; a ".git" file, as used by
     * worktrees and submodules, is logged and skipped.
     */
    private File loopFilesToFindGitFolder(File parent) {
		if(parent == null) {
			logger.info("loopFilesToFindGitFolder - got 'null' as a parent file.");
			return null;
		}
		if(!parent.isDirectory()) {
			logger.info("loopFilesToFindGitFolder - got parent that is not directory: '" + parent +"'.");
			return null;
		}
		File[] files = parent.listFiles();
		// listFiles returns null on an I/O error or when access is denied.
		if(files == null) {
			logger.info("loopFilesToFindGitFolder - couldn't get files inside parent '" + parent + "'");
			return null;
		}
		for(File f: files) {
			if(f == null) {
				continue;
			}
			if(".git".equals(f.getName())) {
				if(f.isDirectory()) {
					return f;
				}
				else {
					logger.warning("The git directory '"+ f.getAbsolutePath() +"' is a file and not a directory.");
				}
			}
		}
		return null;
	}


}
