package io.velradex.onpremise.agents.infra.git.controller;

/**
 *  This is the strategy the git controls uses to collect data on the repo files
 *
 *
 */
public enum ScanStrategy {
    /**
     * PARSE_SRC scans the source files, while PARSE_GIT_DIF works from git diff output.
     */
    PARSE_SRC,
    PARSE_GIT_DIF
}
