/*
 * Contract for turning scanned data into a submittable mapping request.
 */
package io.velradex.javaBuildAgent.services;

public interface IMappingRequestBuilder {
	ISubmitBuildMappingRequest build(boolean reportEmptyModule);
}
