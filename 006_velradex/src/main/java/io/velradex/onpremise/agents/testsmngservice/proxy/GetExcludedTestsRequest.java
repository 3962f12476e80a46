/*
 * Carries the build session id and test stage, plus an optional test group and module, which
 * together decide the exclusions URL built for the request; Lombok generates the accessors,
 * equality and the four-argument constructor.
 */
package io.velradex.onpremise.agents.testsmngservice.proxy;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Getter
@Setter
public  class GetExcludedTestsRequest
{
    private String bsid;
    private String testStage;

    private String testGroupId;

    private String module;

    /**
     * Leaves testGroupId and module null, so the route resolver takes the v3 path with no module
     * segment.
     */
    public GetExcludedTestsRequest(String bsid, String testStage)
    {
        this(bsid, testStage, null, null);
    }

    public GetExcludedTestsRequest(String bsid, String testStage, String testGroupId)
    {
        this(bsid, testStage, testGroupId, null);
    }
}
