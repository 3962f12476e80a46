package io.velradex.onpremise.agents.ftv.proxies.model;

/**
 * Answer to a partial build map; only its status code is read.
 */
public class BuildMappingResponse {
}
