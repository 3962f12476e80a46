package io.velradex.onpremise.agents.infra.git.cli.rangesparser;

/**
 * The source of the lines GitDiffRangesParser reads.
 */
public interface InputProvider {

    /**
     * @return the next line, or null at the end of the input.
     */
    String readLine();

    /**
     * Called with each line the parser used (file headers and hunk headers).
     */
    void notifyRelevantLine(String line);
}
