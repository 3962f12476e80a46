/*
 * Finds the git repository that contains a configured workspace path, opens it with JGit, and
 * records its remote URL and git executable details, reporting each outcome to a GitWorkMonitor.
 * initGit drives the work. It first cuts a Maven or Gradle class-output suffix from the workspace
 * path. It then walks from that folder up through its parents looking for a '.git' directory,
 * opens it, hands the config file text to the monitor and resolves the remote URL. Last, it runs a
 * git version command whose result fills gitExecInfo. Lombok @Data generates accessors for the
 * fields, which callers read after initGit has filled them.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.dependencies.org.eclipse.jgit.api.Git;
import io.velradex.dependencies.org.eclipse.jgit.lib.Config;
import io.velradex.dependencies.org.eclipse.jgit.lib.Repository;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.configuration.GitExecInfo;
import io.velradex.onpremise.agents.infra.git.configuration.GitWorkConfiguration;
import io.velradex.onpremise.agents.infra.git.controller.GitWorkMonitor;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;

import java.io.File;
import java.util.Set;

import lombok.Data;

/**
 * GitRepo - keeps a git object associated with SCM repository
 */

@Data
public class GitRepo {

    private static Logger LOG = LogFactory.getLogger(GitRepo.class);

    /**
     * Relative segments for the target/classes and build/classes output folders; a workspace path
     * containing either is cut back to the project folder above it before the search starts.
     */
    protected static final String MAVEN_OUTPUT_DIR = PathUtils.join("target", "classes");
    protected static final String GRADLE_OUTPUT_DIR = PathUtils.join("build", "classes");

    private static final String REPO_NOT_FOUND_ERROR_FMT = "Failed to find the .git folder for workspacepath='%s'." +
            " This may cause mismatch in the paths reported by agent and SCM (Github, Bitbucket, etc.) and even no QRs.";

    private static final String GIT_FOLDER_MSG_FMT = "repository path: '%s'; " +
            "workspacepath: '%s'; " +
            "config file ";
    private static final String CONFIG_CONTENT_MSG_FMT = "content:%n%s";
    private static final String CONFIG_NOT_FOUND_MSG = "not found";
    private static final String NULL_GIT_MSG_FMT = "Unable to %s.'Git' object is 'null'";

    private static final String GIT_ROOT = ".git";
    private static final String GIT_CONFIG = "config";
    private static final String REMOTE = "remote";
    private static final String ORIGIN = "origin";
    private static final String URL = "url";

    private GitWorkConfiguration configuration;
    private String workspacePath;
    private Git git;
    private GitWorkMonitor gitWorkMonitor;
    /**
     * Starts as an empty string rather than null, so initRepoUrl and the getter return empty text
     * when no remote could be resolved.
     */
    private String repoUrl = "";
    private String repoPath;
    /**
     * Created up front so isGitExeFound and getGitExecPath can be called before discoverGitExe,
     * which replaces this instance with the version command's result.
     */
    private GitExecInfo gitExecInfo = new GitExecInfo();

    /**
     * Only copies the workspace path from the configuration; no file system access happens until
     * initGit.
     */
    public GitRepo(GitWorkConfiguration configuration, GitWorkMonitor gitWorkMonitor) {
        this.configuration = configuration;
        this.workspacePath = configuration.getWorkspacePath();
        this.gitWorkMonitor = gitWorkMonitor;
    }

    /**
     * for test do not use the constructor below in product !!!
     */
    public static GitRepo createGitRepoForTest(Git git, GitWorkMonitor gitWorkMonitor) {
        return new GitRepo(git, gitWorkMonitor);
    }

    /**
     * Leaves configuration and workspacePath null; initGit returns at once because git is already
     * set, so they are never read.
     */
    private GitRepo(Git git, GitWorkMonitor gitWorkMonitor) {
        this.git = git;
        this.gitWorkMonitor = gitWorkMonitor;
    }

    public void initGit() {
        if (git != null) { // Supposed to be non-null only in tests
            return;
        }
        // The repository is located before the executable is probed, so the version command, which
        // is handed this object, runs with the repository fields already set.
        discoverGitRepoFolder();
        discoverGitExe();
    }

    /**
     * The working tree of the repository (the folder holding '.git'); null while no repository was
     * opened, or for a repository without working tree.
     */
    public String getRootGitProjectDirectory() {
        if (git == null || git.getRepository().isBare()) {
            return null;
        }
        return git.getRepository().getWorkTree().getAbsolutePath();
    }

    public boolean isGitExeFound() {
        return gitExecInfo.isGitExecFound();
    }

    public String getGitExecPath() {
        // for linux and mac os - the git exec file is "git" and not git.exe
        return gitExecInfo.getExecPath();
    }

    protected void discoverGitExe() {
        // A configured folder is resolved to an absolute path and suffixed with the separator and
        // "git", and it is stored before the command runs. The command's returned info then fully
        // replaces gitExecInfo, so anything set here survives only if the command carries it over.
        if (getConfiguration().getGitExecPath() != null) {
            gitExecInfo.setExecPath(FileAndFolderUtils.resolveAbsolutePath(getConfiguration().getGitExecPath()) +
                    File.separator + "git");
        }
        gitExecInfo = gitWorkMonitor.getCommandFactory().createGitVersionCliCommand(this).run();
    }

    protected void normalizeWorkingPath() {
        if (workspacePath == null) {
            workspacePath = ".";
            return;
        }
        // The Maven segment is checked first, and the Gradle one only when the Maven one is
        // absent.
        int outputDirIndex = lookForOutputDirIndex();
        if (outputDirIndex == 0) { // the workingDir starts with output dir
            workspacePath = ".";
        } else if (outputDirIndex != -1) { // the workingDir contains output dir but not at its start
            // Example: for "app/target/classes/x" the Maven segment is found at index 4, and
            // substring(0, 3) leaves "app". An index of 0 means the path begins with the output
            // folder, so the current directory is used instead.
            workspacePath = workspacePath.substring(0, outputDirIndex - 1); // -1 to get rid off trailing '/' (or other file separator)
        }
    }

    protected void discoverGitRepoFolder() {
        normalizeWorkingPath();
        String wsAbsolutePath = FileAndFolderUtils.resolveAbsolutePath(workspacePath);
        LOG.debug("Looking for a git repository in a workspacepath:'{}'", wsAbsolutePath);
        // Returns the '.git' directory itself, not the working tree. repoPath therefore points at
        // that directory, and Git.open receives it directly.
        File gitFolder = findGitFolder(wsAbsolutePath);

        if (gitFolder == null) {
            notifyGitNotFound(wsAbsolutePath, null);
        } else {
            repoPath = gitFolder.getAbsolutePath();
            try {
                LOG.info("Found a git repository:'{}' in a workspacepath:'{}'", gitFolder, wsAbsolutePath);
                // Any exception from opening, from reading the config or from URL lookup is
                // reported through notifyGitNotFound. If the failure comes after the open
                // succeeds, git stays assigned.
                git = Git.open(gitFolder);
                notifyGitConfig(gitFolder.getAbsolutePath(), wsAbsolutePath);
                initRepoUrl();
            } catch (Exception e) {
                notifyGitNotFound(wsAbsolutePath, e);
            }
        }
    }

    private int lookForOutputDirIndex() {
        int outputDirIndex = workspacePath.indexOf(MAVEN_OUTPUT_DIR);
        if (outputDirIndex == -1) {
            outputDirIndex = workspacePath.indexOf(GRADLE_OUTPUT_DIR);
        }
        return outputDirIndex;
    }

    protected String initRepoUrl() {

        try {
            if (git == null) {
                LOG.warn(String.format(NULL_GIT_MSG_FMT, "get repository url"));
            } else {
                Repository repository = git.getRepository();
                // resolveRemoteUrl returns a null or empty URL when no usable remote exists, which
                // only leads to a warning; an exception leaves the previous repoUrl in place.
                repoUrl = resolveRemoteUrl(repository.getConfig());
                if (StringUtils.isNullOrEmpty(repoUrl)) {
                    LOG.warn("repository remote url was not found");
                }
            }
        } catch (Exception e) {
            LOG.error("Unable to get repository url.", e);
        }

        return repoUrl;
    }

    private String resolveRemoteUrl(Config storedConfig) {
        String url = "";
        Set<String> remotes = storedConfig.getSubsections(REMOTE);

        // The "origin" remote is preferred. Otherwise the first remote in the set's iteration
        // order is taken and the loop stops at once. With no remotes at all, the result stays "".
        if (remotes.contains(ORIGIN)) {
            url = storedConfig.getString(REMOTE, ORIGIN, URL);
            LOG.info("Found repository url '{}' for remote '{}'", url, ORIGIN);
        } else {
            for (String r : remotes) {
                url = storedConfig.getString(REMOTE, r, URL);
                LOG.info("Found repository url '{}' for remote '{}'", url, r);
                break;
            }
        }
        return url;
    }

    /**
     * Searches recursively upward: each level lists its direct children for '.git', and on a miss
     * the parent is tried, until the file system root has no parent and null comes back.
     */
    private File findGitFolder(String path) {
        LOG.debug("Looking for repository folder at '{}'.", path);
        if (path == null) {
            LOG.warn("Got null as 'path'.");
            return null;
        }

        // loop on the files of 'workspace'
        File workspace = new File(path);
        if (!workspace.isDirectory()) {
            LOG.warn("The argument 'path' '" + path + "' is not a directory.");
            return null;
        }

        File f = loopFilesToFindGitFolder(workspace);
        if (f != null) {
            return f;
        }
        if (workspace == null) { return null; }

        // try checking the parent working directory
        if (workspace.getParentFile() != null) {
            workspace = workspace.getParentFile();
            f = findGitFolder(workspace.getAbsolutePath());
            if (f != null) {
                return f;
            }
        }

        return null;
    }

    private File loopFilesToFindGitFolder(File parent) {
        if (parent == null) {
            LOG.info("loopFilesToFindGitFolder - got 'null' as a parent file.");
            return null;
        }
        if (!parent.isDirectory()) {
            LOG.info("loopFilesToFindGitFolder - got parent that is not directory: '" + parent + "'.");
            return null;
        }

        File[] files = parent.listFiles();
        if (files == null) {
            LOG.info("loopFilesToFindGitFolder - couldn't get files inside parent '" + parent + "'");
            return null;
        }
        // A '.git' entry that is a plain file is only logged. The scan keeps going and the caller
        // moves on to the parent folder, so an enclosing repository can still be found.
        for (File f : files) {
            if (f != null && GIT_ROOT.equals(f.getName())) {
                if (f.isDirectory()) {
                    return f;
                } else {
                    LOG.warn("The repository path '" + f.getAbsolutePath() + "' is a file and not a directory.");
                    //Note: we do not immediately return null if there is a non-directory .git file - in the root.
                }
            }
        }
        return null;
    }

    private void notifyGitConfig(String gitPath, String wsAbsolutePath) {
        String config = readGitConfiguration(gitPath);
        String gitInfoMsg = String.format(GIT_FOLDER_MSG_FMT, gitPath, wsAbsolutePath);

        // The monitor gets the repository and workspace paths followed either by the full config
        // text with flag false, or by "not found" with flag true.
        if (config != null) {
            gitWorkMonitor.addGitRepoConfiguration(gitInfoMsg + String.format(CONFIG_CONTENT_MSG_FMT, config), false);
        } else {
            gitWorkMonitor.addGitRepoConfiguration(gitInfoMsg + CONFIG_NOT_FOUND_MSG, true);
        }
    }

    private String readGitConfiguration(String gitPath) {
        File configFile = new File(gitPath + File.separator + GIT_CONFIG);
        if (configFile.exists()) {
            try {
                // A read failure falls through to the same warning and null result as a missing
                // file.
                return TextFileUtils.getContent(configFile.getAbsolutePath());
            } catch (Exception e) {
                // Do nothing, return null later
            }
        }

        LOG.warn("repository config file not found in path '{}'", gitPath);
        return null;
    }

    private void notifyGitNotFound(String wsAbsolutePath, Exception error) {
        // A null error means no '.git' folder was found and is recorded as a warning; a real
        // exception is recorded with this class and the cause.
        if (error == null) {
            gitWorkMonitor.addWarning(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath));
        } else {
            gitWorkMonitor.addException(String.format(REPO_NOT_FOUND_ERROR_FMT, wsAbsolutePath),
                    getClass(), error);
        }
    }
}
