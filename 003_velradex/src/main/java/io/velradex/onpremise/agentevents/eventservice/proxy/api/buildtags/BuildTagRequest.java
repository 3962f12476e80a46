/*
 * Holds a tag category and value pair, with Lombok @Data generating accessors, equals, hashCode
 * and toString.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.buildtags;

import lombok.Data;

@Data
public class BuildTagRequest {
    private String tagCategory;
    private String tagValue;

    public BuildTagRequest(String tagCategory, String tagValue) {
        this.tagCategory = tagCategory;
        this.tagValue = tagValue;
    }

    public BuildTagRequest() {
    }
}
