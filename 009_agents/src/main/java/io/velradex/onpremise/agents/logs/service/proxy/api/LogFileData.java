/*
 * Log payload that adds three caller-supplied values to the inherited content lines: the source
 * file's absolute path and two counters, position and totalFiles.
 */
package io.velradex.onpremise.agents.logs.service.proxy.api;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class LogFileData extends LogData
{
	private int totalFiles;
	private int position;
	private String absolutePath;
	
	public LogFileData(int totalFiles, int position, String absolutePath, List<String> content) 
	{
		super(content);
		this.totalFiles = totalFiles;
		this.position = position;
		this.absolutePath = absolutePath;
	}

	@Override
	public String toString() 
	{
		// Prints only the number of content lines, so large logs stay out of the string.
		return String.format("LogFileData [totalFiles=%s, position=%s, absolutePath=%s, content lines=%s]", totalFiles, position, absolutePath, getContent().size());
	}
}
