/*
 * Reads up to commitLogSize commits from the repository log through JGit and gathers them into a
 * GitLogData, which is logged and returned. Lombok generates accessors, equality and toString.
 * Failures surface through GitCommand's error handling, labeled "git log".
 */
package io.velradex.onpremise.agents.infra.git.commands.jgit;

import io.velradex.onpremise.agents.infra.git.commands.GitCommand;
import io.velradex.onpremise.agents.infra.git.commands.GitCommandInternalTypes;
import io.velradex.onpremise.agents.infra.git.commands.GitRepo;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;
import lombok.ToString;

import io.velradex.dependencies.org.eclipse.jgit.api.LogCommand;
import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;
import io.velradex.dependencies.org.slf4j.Logger;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString
public class GitLogCommand extends GitCommand<GitCommandInternalTypes.GitLogData> {

    private static Logger LOG = LogFactory.getLogger(GitLogCommand.class);

    public static final String GIT_LOG = "git log";

    @Getter @Setter
    private int commitLogSize;

    @Getter @Setter
    private String lastCommit;

    public GitLogCommand(GitRepo gitRepo, int commitLogSize) {
        super(gitRepo);
        this.commitLogSize = commitLogSize;
    }

    @Override
    @SneakyThrows
    protected GitCommandInternalTypes.GitLogData collectData() {
        LOG.debug("retrieving commits of gitLog(maxCount={}) ...", commitLogSize);

        GitCommandInternalTypes.GitLogData commitsLogData = new GitCommandInternalTypes.GitLogData();

        // With no start commit set, JGit's log begins at HEAD. Commits arrive newest first and are
        // added in that order.
        Iterable<RevCommit> gitLog = getGitLogCommand().setMaxCount(commitLogSize).call();
        for (RevCommit commit : gitLog) {
            commitsLogData.add(commit);
        }

        LOG.info("collected {} commits in gitLog(maxCount={})", commitsLogData.size(), commitLogSize);

        return commitsLogData;
    }

    private LogCommand getGitLogCommand() {
        return getGit().log();
    }

    @Override
    protected String getErrorMsg() {
        // Label used by GitCommand when reporting a failure of this command.
        return GIT_LOG;
    }

}
