package io.velradex.onpremise.agents.infra.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FileNameUtils {
	
	/*
	 * Joins a file name and its extension
	 */
	private static final String FILE_WITH_EXTENTION_FMT = "%s%s" ; 

		
	/**
	 * Returns the file name by cutting the extension
	 * @param file, the source file/path name
	 * @return everything that appears before the first occurrence of extentionPattern
	 */
	public static String resolveFilenameWithoutExtension(String file, String extentionPattern) {
		
		// When the pattern is absent or starts the name, the whole name comes back unchanged. For
		// "a.jar" and ".jar" the result is "a", but ".jar" stays ".jar".
		String name = file;
		if(StringUtils.isNullOrEmpty(file)) {
			throw new RuntimeException("Cannot resolve file name. file cannot be null");
		}
		
		// get the index of the extension pattern
		// first - it makes sure the name has the pattern (for example, tt*.jar/tt*.zip)
		// second - it makes sure the pattern is not at index 0
		int lastDot = file.indexOf(extentionPattern);
		if (lastDot > 0)
			name = file.substring(0, lastDot);
		
		return name;
	}

	
	/**
	 * Returns the file's extension
	 * @param file, the source file/path name
	 * @return the part of name from the first occurrence of extentionPattern and forwards
	 */
	public static String resolveFileExtension(String file, String extentionPattern) {

		String extension = file;
		if(StringUtils.isNullOrEmpty(file)) {
			throw new RuntimeException("Cannot resolve file extension. file cannot be null");
		}
		
		// get the index of the extension pattern
		// first - it makes sure the name has the pattern (for example, tt*.jar/tt*.zip)
		// second - it makes sure the pattern is not at index 0
		int lastDot = file.indexOf(extentionPattern);
		// Without a match after index 0, the whole input is returned as the extension.
		if (lastDot > 0)
			extension  = file.substring(lastDot);
			
		return extension;
	}

	
	/**
	 * @param fileName, the source file/path name
	 * @return the file name with its extension replaced by ".txt"
	 */
	public static String normalizeFileName(String fileName, String extentionPattern) {
		String filenameWithoutExt = resolveFilenameWithoutExtension(fileName, extentionPattern);

		// Example: "report.jar" with ".jar" gives "report.txt".
		return String.format(FILE_WITH_EXTENTION_FMT, filenameWithoutExt, ".txt");
	}

	
    /**
     * Filters the file names according to the provided file name
     * @param fileName with or without extension* prefix
     */
    public static boolean matchRequestedName(String fullFilePath, String fileName, String extentionPattern) {
    	
    	// For entries with the same name suffix but with different extensions
    	// e.g. entries that have a specific name with both .zip & .jar extensions
    	// we filter the result by the extension
    	String fileExtention = detectFileExtention(fullFilePath);
    	// A path with no dot, whose extension is empty, passes this check and is judged by name
    	// alone.
    	if(StringUtils.isNotEmpty(fileExtention) && !fileExtention.equals(extentionPattern)) {
    		return false;
    	}
    	
    	
    	// Compare the ending of the requested file with the entry name
    	String matchingName = resolveFilenameWithoutExtension(fileName, fileExtention).toLowerCase(); // cut the detected extension from the requested name
    	String lowerCaseFileName = fullFilePath.toLowerCase();
    	// Matching is by ending, so "lib/foo.jar" matches the requested "foo" or "foo.jar", and
    	// also "barfoo".
    	return lowerCaseFileName.endsWith(matchingName) || lowerCaseFileName.endsWith(String.format("%s%s", matchingName, extentionPattern));
    	
    }

    
    
	protected static String detectFileExtention(String fullFilePath) {
		String fileExtention = "";
		// A dot at index 0, as in ".hidden", does not count as an extension.
		int lastDot = fullFilePath.lastIndexOf('.');
		if(lastDot > 0) {
			fileExtention = fullFilePath.substring(lastDot).toLowerCase();
		}
		return fileExtention;
	}
}
