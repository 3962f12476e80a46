/*
 * Collects the repository's tracked file paths into a GitFilesLookup. The inherited git ls-tree
 * run calls consume for each path that passes the filter, and this class adds it to its lookup.
 * After that it logs the count and returns the lookup.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.git.utils.GitFilesLookup;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

public class GitFilesLookupCommand extends GitTreeCommand<GitFilesLookup> {
    private static final Logger LOG = LogFactory.getLogger(GitFilesLookupCommand.class);

    /**
     * Created once per command and never cleared, so calling collectData again adds to the same
     * lookup.
     */
    private final GitFilesLookup filesLookup = new GitFilesLookup();

    public GitFilesLookupCommand(GitRepo gitRepo) {
        super(gitRepo);
    }

    @Override
    public void consume(String file) {
        filesLookup.addGitFile(file);
    }

    @Override
    protected GitFilesLookup collectData() {
        // The base result is always null and is ignored; this call runs git and fills filesLookup
        // through consume.
        super.collectData();

        LOG.info("collected {} file names from 'git'", filesLookup.getSize());
        LOG.debug("File names :\n{}", LogLevelToStringFormatter.toString(Level.DEBUG, filesLookup.getTreeFilesMap()));

        return filesLookup;
    }
}
