/*
 * Lombok data holder for the session id and the app, build, branch and packages values checked by
 * BuildSessionInputValidator.
 */
package io.velradex.onpremise.agents.buildscanner.main.inputvalidator;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BuildSessionInput {

    private String buildSessionId;
    private String appName;
    private String build;
    private String branch;
    private String packagesIncluded;
}
