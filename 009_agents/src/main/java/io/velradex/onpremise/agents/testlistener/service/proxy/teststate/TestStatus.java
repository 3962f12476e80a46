/*
 * One entry of TestsStatusesResponse's tests list: a status string.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.teststate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TestStatus {
    private String status;
}
