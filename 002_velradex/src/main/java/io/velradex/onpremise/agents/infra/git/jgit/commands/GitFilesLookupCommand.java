/*
 * Gathers git tree file paths into one GitFilesLookup held by the command. consume adds each path
 * it receives to that lookup. collectData runs the inherited super.collectData first, then logs
 * the count and, at debug level, the full map, and returns the same lookup instance.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import io.velradex.dependencies.org.slf4j.Logger;

public class GitFilesLookupCommand extends GitTreeCommand<GitFilesLookup> {

    private static final Logger LOG = LogFactory.getLogger(GitFilesLookupCommand.class);

    private final GitFilesLookup filesLookup = new GitFilesLookup();

    public GitFilesLookupCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    public void consume(String  filePath) {
        filesLookup.addGitFile(filePath);
    }

    @Override
    protected GitFilesLookup collectData() {
        // The inherited step must finish first so that the size and map logged below reflect the
        // collected paths.
        super.collectData();
        LOG.info("collected {} file names from 'git'", filesLookup.getSize());
        LOG.debug("File names :\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, filesLookup.getTreeFilesMap()));

        return filesLookup;
    }


    @Override
    protected String getTmpFileName() {
        return "gitFilesLookup";
    }
}
