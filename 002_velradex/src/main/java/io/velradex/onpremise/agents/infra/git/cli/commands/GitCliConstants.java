package io.velradex.onpremise.agents.infra.git.cli.commands;

import lombok.experimental.UtilityClass;

/**
 * A rename line ("R100\told\tnew") has three tokens. The subject comes last, so a '~~~' in it only
 * adds trailing fields.
 */
@UtilityClass
public class GitCliConstants {
    /**
     * A '--name-status' line has at least the status and the path ("M\tpath"); a rename adds the new path.
     */
    public static final int DIFF_MSG_TOKENS_MIN = 2;

    /**
     * Separator of the fields of a commit line in the 'git log' output.
     */
    public static final String COMMIT_FIELDS_SEPARATOR = "~~~";

    /**
     * hash, author name, author mail, author date, committer date, subject: the fields CommitLineParser reads.
     */
    public static final String COMMIT_LINE_FORMAT = "%H~~~%an~~~%ae~~~%ad~~~%cd~~~%s";
}
