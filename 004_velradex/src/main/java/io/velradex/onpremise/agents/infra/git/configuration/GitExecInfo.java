package io.velradex.onpremise.agents.infra.git.configuration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Where the git executable is and whether running it ('git --version') succeeded.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GitExecInfo {
    public static final String DEFAULT_GIT_EXEC = "git";

    /**
     * The default is looked up through the PATH when run; gitExecFound stays false until a check
     * sets it.
     */
    private String execPath = DEFAULT_GIT_EXEC;
    private boolean gitExecFound;
}
