package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
public class FileLinesHits {
	private String fileName;
	private List<Integer> lineNumbers; // each integer number is interpreted as four bytes
	
	public FileLinesHits(String fileName, List<Integer> lineNumbers){
		this.fileName = fileName;
		this.lineNumbers = lineNumbers;
	}
	
	/**
	 * Rough payload estimate: "Foo.java" with 3 lines gives 8*2 + 3*4 = 28 bytes. Throws if
	 * fileName or lineNumbers is null.
	 */
	public int getBytesSize(){
		return (fileName.length() * 2) + (lineNumbers.size() * 4);	//two bytes per character, four bytes for each hit line
	}
}
