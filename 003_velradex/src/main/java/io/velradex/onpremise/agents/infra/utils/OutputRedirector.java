/*
 * Sends System.out and System.err to two files when the sl.redirectStreamsTo system property names
 * a base path; the files are that path plus .out and plus .err.
 */
package io.velradex.onpremise.agents.infra.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class OutputRedirector {

	private static final boolean AUTO_FLUSH = true;

	public static void redirectIfNeeded() {
		String filename = System.getProperty("sl.redirectStreamsTo");
		if(StringUtils.isNullOrEmpty(filename)) {
			return;
		}
		
		redirectToFile(filename);
	}
	
	public static void redirectToFile(String filename) {
		
		if(StringUtils.isNullOrEmpty(filename)) {
			throw new IllegalArgumentException("'filename' cannot be null or empty string.");
		}
		
		try {
			FileAndFolderUtils.verifyFolderExists(new File(filename));
			
			// Out is replaced before err, so if opening the .err file fails, out stays redirected
			// while the wrapping RuntimeException is thrown.
			System.setOut(createFileStream(filename+".out"));
			System.setErr(createFileStream(filename+".err"));
			
		} catch (Exception e) {
			throw new RuntimeException("Failed redirecting output and error streams. Error:", e);
		}
	}

	private static PrintStream createFileStream(String fileName) throws FileNotFoundException {
		FileOutputStream fos = new FileOutputStream(fileName);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		// Auto-flush makes println push buffered output to the file right away.
		PrintStream stream = new PrintStream(bos, AUTO_FLUSH );
		return stream;
	}
}
