/*
 * Collects each path that git ls-tree reports and the file filter accepts into a FileDiffsMap as
 * an added file, then returns that map once the inherited process run has finished.
 */
package io.velradex.onpremise.agents.infra.git.jgit.commands;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitRepo;

public class GitTreeFilesCommand extends GitTreeCommand<GitDiffsTypes.FileDiffsMap> {

    private final GitDiffsTypes.FileDiffsMap files = new GitDiffsTypes.FileDiffsMap();

    public GitTreeFilesCommand(GitRepo gitRepo){
        super(gitRepo);
    }

    @Override
    public void consume(String filePath){
        files.putAddedFile(filePath);
    }

    @Override
    protected GitDiffsTypes.FileDiffsMap collectData(){
        // The parent fills files through consume, and its null return is ignored.
        super.collectData();

        return files;
    }

    @Override
    protected String getTmpFileName(){
        return "gitTreeFiles";
    }
}
