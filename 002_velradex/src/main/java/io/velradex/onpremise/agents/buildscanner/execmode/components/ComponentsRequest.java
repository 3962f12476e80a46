/*
 * Carries the agent id and the component list of one request; the list starts empty, but the
 * all-arguments constructor stores whatever list it is given, null included.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the integration-build components update and delete.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComponentsRequest {
    private String agentId;
    private List<Component> components = new ArrayList<>();
}
