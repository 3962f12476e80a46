/*
 * Carries the per-file line hits of one collection with their total line count and byte estimate.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class LinesHits {
	private List<FileLinesHits> filesLinesHits;
	private int totalLinesHits = 0;
  private int totalBytes;
	
	public boolean isEmpty() {
		return filesLinesHits == null ? true : filesLinesHits.isEmpty();
	}
	
	/**
	 * Counts files, not lines; a null list counts as 0.
	 */
	public int getSize() {
		if (isEmpty()) {
			return 0;
		}
		return filesLinesHits.size();
	}

}
