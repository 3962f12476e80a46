package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

/**
 * Manage a lookup table that associates file names to their coordinates (folder)
 */

@Getter
@Setter
public class GitFilesLookup {
    private static final String SLASH = "/";
    private Map<String, List<String>> treeFilesMap;


    public GitFilesLookup() {
        treeFilesMap = new HashMap<>();
    }

    /*
    * Extract the file name and the filePathName
    * Add them to map to locate the file name later in the hunks data.
     */
    public void addGitFile(String filePathName) {
        String fileName = extractFileName(filePathName);
        putEntry(fileName, filePathName);
    }

    /*
    Return the stored filePathName with the same file name that contains the given path
     */
    public String getMatchingFile(String pathNameLookup) {
        // Only the last "/" segment is used as the key; a lookup path with "\\" separators is not
        // split and will usually find no key.
        String lookupName = extractFileName(pathNameLookup);
        return getMatchingGitFolder(lookupName, pathNameLookup);
    }

    public Set<String> getFileNames() {
        return treeFilesMap.keySet();
    }

    /*
    Return the total TreeFileMap size
     */
    public int getSize() {
        // Counts stored paths, not distinct file names: two entries under "A.java" count as 2.
        int cnt = 0;
        for (String key : treeFilesMap.keySet()) {
            cnt += treeFilesMap.get(key).size();
        }
        return cnt;
    }

    /*
    Create a new entry with file name as a key or add a new fileFolder to the list associated with an existing key
    add the new path and file to the entry
     */
    private void putEntry(String fileName, String fileFolder) {
        if (treeFilesMap.containsKey(fileName)) {
            // Duplicates are not checked, so adding the same path twice stores it twice.
            treeFilesMap.get(fileName).add(fileFolder);
        } else {
            List<String> folders = new ArrayList<>();
            folders.add(fileFolder);
            treeFilesMap.put(fileName, folders);
        }
    }

    /*
     Locate a matching fileFolder (when more than 1 child of the key: same file names, different folders)
  */
    private String getMatchingGitFolder(String lookupName, String lookupFolder) {
        if (treeFilesMap.containsKey(lookupName)) {
            for (String f : treeFilesMap.get(lookupName)) {
                // Substring match, first stored path wins: looking up "util/A.java" returns
                // "src/util/A.java" if it was stored first. A lookup path longer than every stored
                // path returns null.
                if (f.indexOf(lookupFolder) != -1) {
                    return f;
                }
            }
        }

        return null;
    }

    private String extractFileName(String filePathName) {
        if (StringUtils.isNullOrEmpty(filePathName)) {
            // Null or empty input maps to the empty key, so such paths are all grouped under "".
            return "";
        }

        int lastSlashIndex = filePathName.lastIndexOf(SLASH);
        if (lastSlashIndex != -1) {
            return filePathName.substring(lastSlashIndex + 1);
        } else {
            return filePathName;
        }
    }

}
