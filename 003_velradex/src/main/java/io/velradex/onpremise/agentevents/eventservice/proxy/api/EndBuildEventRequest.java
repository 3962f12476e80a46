package io.velradex.onpremise.agentevents.eventservice.proxy.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Body of the build-end call: which build ended and how.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EndBuildEventRequest {
    private String customerId;
    private String appName;
    private String build;
    private String branch;
    /**
     * The build is identified by customer, app, build and branch. No session id is part of this
     * body.
     */
    private EventStatus status;

    /**
     * success is the build result; duration is in milliseconds (0 when unknown) and error is the
     * failure text, null when there is none.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EventStatus {
        private boolean success;
        /**
         * Milliseconds: a 90-second build reports 90000.
         */
        private long duration;
        private String error;
    }
}
