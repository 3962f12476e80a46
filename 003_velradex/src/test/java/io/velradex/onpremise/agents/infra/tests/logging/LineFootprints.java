/*
 * Links a file name to a list of line numbers, with an optional unique id.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import java.util.ArrayList;

class LineFootprints {
	private String fileName;
	private String uniqueId;
	private ArrayList<Integer> lineNumbers;

	/**
	 * uniqueId is not set here and stays null until setUniqueId is called.
	 */
	public LineFootprints(String fileName, ArrayList<Integer> lineNumbers) {
		this.fileName = fileName;
		this.lineNumbers = lineNumbers;
	}

	public String getFileName() {
		return fileName;
	}

	public ArrayList<Integer> getLineNumbers() {
		return lineNumbers;
	}

	public void setLineNumbers(ArrayList<Integer> lineNumbers) {
		this.lineNumbers = lineNumbers;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
