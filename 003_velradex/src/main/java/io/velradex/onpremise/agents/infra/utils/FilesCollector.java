/*
 * Collects the files under a root path whose names pass a name filter, walking subfolders when
 * asked. Each public collect method stores the root and the filter in fields, then runs the same
 * walk. The walk appends matches to the shared collected list and returns that list. Because
 * collected is never cleared, one instance gathers results across calls. The optional comparator
 * fixes the visit order within each folder, and so the order of the results.
 */
package io.velradex.onpremise.agents.infra.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import lombok.AllArgsConstructor;

import io.velradex.dependencies.org.slf4j.Logger;

public class FilesCollector {

	/**
	 * Comparator constant that ensures all files appear before all of the folders. Note that in order to
	 * ensure this we typically have to reorder the list of files received.
	 */
	public static final Comparator<File> FILES_BEFORE_DIRS_COMPARATOR = new Comparator<File>() {

		@Override
		public int compare(File left, File right) {

			if (left.isFile() && right.isDirectory()) {
				return -1;
			} else if (left.isDirectory() && right.isFile()) {
				return 1;
			} else { // Both are files, both are dirs or both are unknown status.
				// Example: two files compare by path through File.compareTo, so /a/x.jar comes
				// before /a/y.jar.
				return left.compareTo(right);
			}
		}

	};

	private final Comparator<File> fileComparator;

	public FilesCollector() {
		// Without a comparator, children keep the order that listFiles gives, which is not
		// specified.
		this.fileComparator = null;
	}

	public FilesCollector(Comparator<File> fileComparator) {
		this.fileComparator = fileComparator;
	}

	private String rootFolderName;
	
	List<File> collected = new ArrayList<>();
	
	private FileNameFilter filter;

	private static Logger LOG = LogFactory.getLogger(FilesCollector.class);

	public List<File> collectByExactMatchEnding(String rootFolderName, String matchValue, boolean recursive) {
		this.rootFolderName = rootFolderName;
		this.filter = new ExactMatchFilter(matchValue);
		return collect(recursive);
	}
	
	public List<File> collectByIgnoreCaseMatchEnding(String rootFolderName, String matchValue, boolean recursive) {
		this.rootFolderName = rootFolderName;
		this.filter = new IgnoreCaseMatchFilter(matchValue);
		return collect(recursive);
	}
	

	public List<File> collect(String rootFolderName, boolean recursive, FileNameFilter filter) {
		this.rootFolderName = rootFolderName;
		this.filter = filter;
		return collect(recursive);
	}
	
	private List<File> collect(boolean recursive) {
		// A null filter is logged, and the collected list is returned as it stands.
		if(filter == null) {
			LOG.info("No filter was provided, cannot collect file names");
		} else {
			applyFilter(recursive);
		}
		return collected;
	}

	private void applyFilter(boolean recursive) {

		if (StringUtils.isNullOrEmpty(rootFolderName)) {
			LOG.info("The folder is not defined, cannot collect file names");
			return;
		}

		File rootFolder = new File(rootFolderName);
		if (!rootFolder.exists()) {
			LOG.info("Folder '{}' does not exist, cannot collect file names", rootFolderName);
			return;
		}

		// The root itself is a file: collect it if it matches the filter
		if (rootFolder.isFile()) {
			if (filter.matches(rootFolder))
				collected.add(rootFolder);
		} else {
			lookInFolder(rootFolder, recursive);
		}
		
	}

	private void lookInFolder(File folder, boolean recursive) {

		// A null result means the folder could not be listed; it is skipped without logging.
		File[] children = folder.listFiles();

		if (children == null) {
			return;
		}

		if (fileComparator != null) {
			Arrays.sort(children, fileComparator);
		}

		for (File child : children) {

			// In recursive mode directories are only walked and never matched. When not recursive
			// they fall through to the filter, so a directory whose name matches is collected
			// itself.
			if (child.isDirectory() && recursive) {
				lookInFolder(child, recursive);
			}
			
			else if(filter.matches(child)) {
				collected.add(child);
			}
		}
	}

	public interface FileNameFilter {
		public boolean matches(File other);
	}

	@AllArgsConstructor
	static class ExactMatchFilter implements FileNameFilter {
		
		private String exactMatch;

		@Override
		public boolean matches(File other) {
			return other.getName().endsWith(exactMatch);		}
	}
	
	@AllArgsConstructor
	static class IgnoreCaseMatchFilter implements FileNameFilter {
		
		private String match;

		@Override
		public boolean matches(File other) {
			// Only the file name is lowercased, so a match value that contains uppercase letters
			// never matches.
			return other.getName().toLowerCase().endsWith(match);		}
	}
	
	

}
