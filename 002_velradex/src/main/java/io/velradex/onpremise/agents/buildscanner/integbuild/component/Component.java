/*
 * Identifies a build in one of two ways: by a build session id alone, or by app name, branch and
 * build. Each constructor fills exactly one of these forms. Jackson skips null fields when writing
 * and ignores unknown properties when reading.
 */
package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@NoArgsConstructor
public class Component {
    private String buildSessionId;

    private String appName;

    private String branch;

    private String build;

    public Component(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    public Component(String appName, String branch, String build) {
        this.appName = appName;
        this.branch = branch;
        this.build = build;
    }

    /**
     * Only a null check is made, so callers can use it to choose between the session-id form and
     * the app/branch/build form.
     */
    public boolean hasBuildSessionIdDefined(){
        return this.buildSessionId != null;
    }
}
