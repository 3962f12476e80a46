package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A registered (instrumented) method: its runtime id, its unique id as reported in footprints and
 * the source file it belongs to.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MethodData {
	private int methodId;
	private String uniqueId;
	private String fileName;

	/**
	 * Rough payload estimate, two bytes per character of the unique id.
	 */
	public int getBytesSize() {
		// E.g. a unique id of 40 characters counts as 80 bytes; a null id counts as 0.
		return uniqueId != null ? uniqueId.length() * 2 : 0;
	}
}
