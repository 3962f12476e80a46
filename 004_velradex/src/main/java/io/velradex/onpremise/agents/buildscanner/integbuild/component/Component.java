/*
 * Identifies a component either by buildSessionId alone or by the appName, branch and build
 * triple, and each constructor fills one of these forms. Unknown JSON properties are ignored when
 * reading, and null fields are omitted when writing.
 */
package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Component 
{
    private String buildSessionId;
    private String appName;
    private String branch;
    private String build;
    
    public Component(String buildSessionId){
        this.buildSessionId = buildSessionId;
    }
    
    public Component(String appName, String branch, String build){
        this.appName = appName;
        this.branch = branch;
        this.build = build;
    }
    
    /**
     * Only null is checked, so an empty-string id still counts as defined.
     */
    public boolean hasBuildSessionIdDefined()
    {
        return buildSessionId != null;
    }
}
