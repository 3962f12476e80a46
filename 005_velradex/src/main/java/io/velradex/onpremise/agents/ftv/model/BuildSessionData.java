package io.velradex.onpremise.agents.ftv.model;

import lombok.Data;

/**
 * The build session the server opened (or found) for the lab, application and build.
 */
@Data
public class BuildSessionData {
    private String appName;
    private String branchName;
    private String buildName;
    private String buildSessionId;

    /**
     * The packages the build session covers, sent when the session is opened.
     */
    @Data
    public static class AdditionalParams {
        /**
         * Plain strings; the format of the package lists is left to the sender.
         */
        private String packagesIncluded;
        private String packagesExcluded;
    }
}
