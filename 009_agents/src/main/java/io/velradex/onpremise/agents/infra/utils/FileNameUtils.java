/*
 * Cuts file names at the first occurrence of a caller-given extension pattern, rebuilds them with
 * a .txt suffix, and tests whether a full path refers to a requested file name.
 */
package io.velradex.onpremise.agents.infra.utils;

import lombok.experimental.UtilityClass;

@UtilityClass
public class FileNameUtils
{
	private static final String FILE_WITH_EXTENTION_FMT = "%s%s"; 
	
	/**
	 * Uses the first match, not the last: "app.log.txt" with ".log" gives "app". A pattern that is
	 * absent or found at index 0 leaves the name whole. Null or empty input throws.
	 */
	public static String resolveFilenameWithoutExtension(String file, String extentionPattern)
	{
		String name = file;
        if(StringUtils.isNullOrEmpty(file))
        {
    		throw  new RuntimeException("Cannot resolve file name. file cannot be null");
        }
        int lastDot = file.indexOf(extentionPattern);
        if (lastDot > 0) 
        {
            name = file.substring(0, lastDot);
        }

        return name;
	}
	
	
	/**
	 * "app.log.txt" with ".log" gives ".log.txt"; with no match the whole name is returned.
	 */
	public static String resolveFileExtension(String file, String extentionPattern)
	{
		String extension = file;
        if(StringUtils.isNullOrEmpty(file))
        {
    		throw  new RuntimeException("Cannot resolve file extension. file cannot be null");
        }
        int lastDot = file.indexOf(extentionPattern);
        if (lastDot > 0) 
        {
            extension = file.substring(lastDot);
        }

        return extension;
	}
	

	public static String normalizeFileName(String fileName, String extentionPattern)
	{
		String filenameWithoutExt = resolveFilenameWithoutExtension(fileName, extentionPattern);
		return String.format(FILE_WITH_EXTENTION_FMT, 
								filenameWithoutExt, 
								".txt");
	}



	/**
	 * The path's extension is lowercased before the check, so the pattern must be lowercase to
	 * pass it. Example: path "/logs/App.log", name "app.log", pattern ".log". The name strips to
	 * "app", and the lowercased path ends with "app.log", so the result is true.
	 */
	public static boolean matchRequestedName(String fullFilePath, String fileName, String extentionPattern)
	{
		String fileExtention = detectFileExtention(fullFilePath);

		if(StringUtils.isNotEmpty(fileExtention) && !fileExtention.equals(extentionPattern))
		{
			return false;
		}
		String matchingName = resolveFilenameWithoutExtension(fileName, fileExtention).toLowerCase();
		String lowerCaseFileName = fullFilePath.toLowerCase();
		boolean match = lowerCaseFileName.endsWith(matchingName) || lowerCaseFileName.endsWith(String.format(FILE_WITH_EXTENTION_FMT, matchingName, extentionPattern));
		return match;
	}

	protected static String detectFileExtention(String fullFilePath)
	{
		String fileExtention = "";
		int lastDot = fullFilePath.lastIndexOf('.');
		if(lastDot > 0)
		{
			fileExtention = fullFilePath.substring(lastDot).toLowerCase();
		}
		
		return fileExtention;
	}
}
