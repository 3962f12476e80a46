/*
 * Callback contract for reacting when a build-mapping submit request fails.
 */
package io.velradex.javaBuildAgent.interfaces;

import io.velradex.javaBuildAgent.entity.SubmitRequestFailedData;

public interface ISubmitBuildMappingClientEvents {
    void onSubmitRequestFailed(SubmitRequestFailedData data);
}
