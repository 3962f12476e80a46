package io.velradex.onpremise.agents.testlistener.config;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Another process to be told which test is running: a name for the logs and the URL it is
 * notified at.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ParticipantInfo {
    /**
     * Both fields may be null, since the no-args constructor sets neither.
     */
    private String name;
    private String url;
}
