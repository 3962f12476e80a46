/*
 * Gives each file name a sequential id and records which line numbers were hit in it, one set per
 * file, so repeated hits on a line count once. addFile must run before addLineHit for that id,
 * since the set at an id exists only after registration. getLineFootprintsAndClear turns every
 * non-empty set into a FileLinesHits with its totals, then empties the sets while keeping the file
 * registrations and their ids.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LineHitsCollector {

	/** The factor for new array size calculation */
	public static final int GROW_FACTOR = 2;
	/** The initial size of the files array */
	public static final int REPORTED_FILES_INITIAL_SIZE = 5 * 1024;

	/**
	 * Count of registered files; it is also the next id handed out, so ids run 0, 1, 2 and index
	 * both arrays.
	 */
	private int totalRegisteredFiles = 0;
	private String[] files = new String[REPORTED_FILES_INITIAL_SIZE];

	/*
	 * Stores the hit line numbers of each registered file
	 */
	private HashSet<Integer>[] linesHitsForFile = createHashSetArray(REPORTED_FILES_INITIAL_SIZE);

	public int addFile(String fileName) {
		// Both arrays start at 5120 slots and grow under the same test, so they keep equal length;
		// registering the 5121st file doubles each to 10240.
		growFilesArrayIfNeeded();
		growLinesHitsForFile();
		int fileId = incrementTotalRegisteredFiles();
		files[fileId] = fileName;
		linesHitsForFile[fileId] = new HashSet<>();
		return fileId;
	}

	public void addLineHit(int runtimeFileId, int lineNumber) {
		HashSet<Integer> linesHits = linesHitsForFile[runtimeFileId];
		linesHits.add(lineNumber);
	}

	public LinesHits getLineFootprintsAndClear() {
		List<FileLinesHits> lineFootprintsList = new ArrayList<FileLinesHits>();
		int totalBytes = 0;
		int totalLinesHits = 0;
		for (int i = 0; i < totalRegisteredFiles; i++) {
			// Copies the set before the clear below, so the returned lists keep their numbers
			// after the sets are emptied.
			ArrayList<Integer> linesArray = new ArrayList<Integer>(linesHitsForFile[i]);
			if (!linesArray.isEmpty()) {
				FileLinesHits lineHits = new FileLinesHits(files[i], linesArray);
				lineFootprintsList.add(lineHits);
				totalLinesHits += linesArray.size();
				totalBytes += lineHits.getBytesSize();
			}
		}
		cleanLinesPerFileArray();
		FootprintsDebug.CONFIG.logHitsIfLogsOn(getClass().getSimpleName(), "lines", lineFootprintsList);
		return new LinesHits(lineFootprintsList, totalLinesHits, totalBytes);
	}


	public void clearHits() {
		cleanLinesPerFileArray();
	}

	private void cleanLinesPerFileArray() {
		for (int i = 0; i < totalRegisteredFiles; i++) {
			HashSet<Integer> set = linesHitsForFile[i];
			set.clear();
		}
	}

	/**
	 * Grows the files array when it is full
	 */
	private void growFilesArrayIfNeeded() {
		final int currentSize = files.length;

		if (totalRegisteredFiles < currentSize) {
			return;
		}

		final int newSize = currentSize * GROW_FACTOR;

		String[] newFilesArray = new String[newSize];
		System.arraycopy(files, 0, newFilesArray, 0, currentSize);
		files = newFilesArray;
	}

	/**
	 * Grows the linesHitsForFile array when it is full
	 */
	private void growLinesHitsForFile() {
		final int currentSize = linesHitsForFile.length;

		if (totalRegisteredFiles < currentSize) {
			return;
		}

		final int newSize = currentSize * GROW_FACTOR;

		HashSet<Integer>[] newLinesHitsForFile = createHashSetArray(newSize);
		System.arraycopy(linesHitsForFile, 0, newLinesHitsForFile, 0, currentSize);
		linesHitsForFile = newLinesHitsForFile;
	}

	private int incrementTotalRegisteredFiles() {
		// Post-increment returns the old count, so the first file gets id 0.
		return totalRegisteredFiles++;
	}

	@SuppressWarnings("unchecked")
	private HashSet<Integer>[] createHashSetArray(int size) {
		return new HashSet[size];
	}
}
