package io.velradex.onpremise.agents.buildscanner.execmode.components;

/**
 * The components of an integration build session (PUT / DELETE /v1/agents/integration-builds/{bsId}/components).
 */
public interface ComponentsServiceProxy {

    /**
     * @return true when the backend accepted the update.
     */
    boolean updateComponents(String bsId, ComponentsRequest request);

    /**
     * @return true when the backend accepted the deletion.
     */
    boolean deleteComponents(String bsId, ComponentsRequest request);
}
