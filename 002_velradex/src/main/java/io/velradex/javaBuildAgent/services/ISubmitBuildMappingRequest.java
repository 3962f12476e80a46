/*
 * Read view of a built request: its metadata plus counts of reported methods and files.
 */
package io.velradex.javaBuildAgent.services;

import java.util.Map;

public interface ISubmitBuildMappingRequest {
	public Map<String, Object> getMeta();
	public int getNumOfReportedMethods();
	public int getNumOfReportedFiles();
}
