/*
 * Gives each registered file name a sequential id and records the distinct line numbers hit for
 * each id. Two parallel arrays indexed by id hold the name and a set of lines, and addFile doubles
 * both before it uses a new slot. getLineFootprints copies the non-empty sets into FileLinesHits
 * with running line and byte totals, and it leaves the recorded hits in place.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LinesHits;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LineHitsCollectorV2 {

    public static final int GROW_FACTOR = 2;
    public static final int REPORTED_FILES_INITIAL_SIZE = 5 * 1024;

    /**
     * Number of slots in use; valid ids run from 0 to totalRegisteredFiles - 1.
     */
    private int totalRegisteredFiles = 0;
    private String[] files = new String[REPORTED_FILES_INITIAL_SIZE];
    private HashSet<Integer>[] linesHitsForFile = createHashSetArray(REPORTED_FILES_INITIAL_SIZE);

    // Registers a file name and returns its runtime file id. This method is NOT thread safe.
    public int addFile(String fileName) {

        // Both arrays grow before the id is taken, so the slot at totalRegisteredFiles is always
        // in range. For example, at count 5120 both arrays double to 10240 and slot 5120 is
        // written. A name registered twice gets two ids.
        growFilesArrayIfNeeded();
        growLinesHitsForFile();

        int fileId = incrementTotalRegisteredFiles();
        files[fileId] = fileName;

        linesHitsForFile[fileId] = new HashSet<>();
        return fileId;
    }

    // Adds a line hit for a registered file. This method is NOT thread safe.
    public void addLineHit(int runtimeFileId, int lineNumber) {
        // The id must come from addFile. A slot past the array end throws, and an unused slot
        // inside the array holds null.
        linesHitsForFile[runtimeFileId].add(lineNumber);
    }

    public void addLineHit(int runtimeFileId, List<Integer> lineNumbers) {
        linesHitsForFile[runtimeFileId].addAll(lineNumbers);
    }

    // Not Thread safe
    public LinesHits getLineFootprints() {
        List<FileLinesHits> lineFootprintsList = new ArrayList<>();

        int totalBytes = 0;
        int totalLinesHits = 0;

        for (int i = 0; i < totalRegisteredFiles; i++) {
            if (!linesHitsForFile[i].isEmpty()) {
                // This copy does not change with later hits, and its order follows set iteration,
                // not line order.
                ArrayList<Integer> linesArray = new ArrayList<>(linesHitsForFile[i]);
                FileLinesHits lineHits = new FileLinesHits(files[i], linesArray);
                lineFootprintsList.add(lineHits);

                totalLinesHits += linesArray.size();
                totalBytes += lineHits.getBytesSize();
            }
        }

        return new LinesHits(lineFootprintsList, totalLinesHits, totalBytes);
    }

    private void growFilesArrayIfNeeded() {
        int currentSize = files.length;
        if (totalRegisteredFiles < currentSize) {
            return;
        }

        int newSize = currentSize * GROW_FACTOR;
        String[] newFilesArray = new String[newSize];
        System.arraycopy(files, 0, newFilesArray, 0, currentSize);
        files = newFilesArray;
    }

    private void growLinesHitsForFile() {
        int currentSize = linesHitsForFile.length;

        if (totalRegisteredFiles < currentSize) {
            return;
        }

        int newSize = currentSize * GROW_FACTOR;
        HashSet<Integer>[] newLinesHitsForFile = createHashSetArray(newSize);
        System.arraycopy(linesHitsForFile, 0, newLinesHitsForFile, 0, currentSize);

        linesHitsForFile = newLinesHitsForFile;
    }

    private int incrementTotalRegisteredFiles() {
        // Post-increment returns the old count, so the first file gets id 0.
        return totalRegisteredFiles++;
    }

    private HashSet<Integer>[] createHashSetArray(int size) {
        // Java cannot create generic arrays directly, so a raw array is cast without a check.
        return (HashSet<Integer>[]) new HashSet[size];
    }
}
