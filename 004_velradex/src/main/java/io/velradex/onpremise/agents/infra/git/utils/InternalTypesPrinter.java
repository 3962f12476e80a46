/*
 * Formats git discovery results and their per-change-type file sets as text for logging. The
 * static toString overloads route each data type to a shared printer instance. GitDebugDataPrinter
 * builds on FileDebugDataPrinter, using its short form for a count summary and its full form for
 * per-module listings. Short forms print only set sizes. Full forms print each non-empty group as
 * a padded title, its size and its entries serialized to JSON.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.onpremise.agents.infra.git.api.GitDiffsTypes;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.FilesDebugData;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDebugData;
import io.velradex.onpremise.agents.infra.git.utils.GitCommandInternalTypes.GitDiscoveryData;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.Printer;
import io.velradex.onpremise.agents.infra.utils.ToStringFormatter;

import java.util.Map;
import java.util.Set;

/**
 *
 *	used to pretty print groups of objects
 *
 */
public class InternalTypesPrinter {

	public static GitDebugDataPrinter DEBUG_DATA_PRINTER = new GitDebugDataPrinter();
	private static GitDiscoveryDataPrinter DISCOVERY_DATA_PRINTER = new GitDiscoveryDataPrinter();
	private static FileDebugDataPrinter FILES_DEBUG_DATA_PRINTER = new FileDebugDataPrinter();

	public static String toString(GitDiscoveryData value) {
		return DISCOVERY_DATA_PRINTER.toString(value);
	}

	/**
	 * Debug data gets only the short count summary here; the per-file listing needs
	 * toStringFullData on the printer.
	 */
	public static String toString(GitDebugData value) {
		return DEBUG_DATA_PRINTER.toStringShort(value);
	}

	public static String toString(FilesDebugData value) {
		return FILES_DEBUG_DATA_PRINTER.toString(value);
	}

	public static class GitDiscoveryDataPrinter implements Printer<GitDiscoveryData> {

		@Override
		public String toString(GitDiscoveryData value) {
			// Each part starts on its own line. gitData, the rename map and the debug data rely on
			// their own toString, while the file map goes through ToStringFormatter.
			return String.format("%ngitData:%s %noldToNewMap:%s%ndebugData:%s%nfiles:%s",
					value.getGitData(),
					value.getOldToNewFileNames(),
					value.getDebugData(),
					toString(value.getFiles()));
		}

		public String toString(GitDiffsTypes.FileDiffsMap value) {
			StringBuilder builder = new StringBuilder();
			builder.append(ToStringFormatter.toString(value));
			return builder.toString();
		}

	}

	public static class GitDebugDataPrinter implements Printer<GitDebugData> {

		@Override
		public String toString(GitDebugData value) {
			return toStringShort(value);
		}

		public String toStringShort(GitDebugData value) {
			StringBuilder builder = new StringBuilder();

			builder.append(FILES_DEBUG_DATA_PRINTER.toStringShort(value.getFilesDebugData()));

			// The ignored-file count is appended only when some exist, for example "added: 2,
			// deleted: 0, modified: 1, renamed: 0, renamedAndModified: 0, ignored files: 3".
			if (!value.getIgnoredInLogFiles().isEmpty()) {
				builder.append(", ignored files: ").append(value.getIgnoredInLogFiles().size());
			}

			return builder.toString();
		}

		public String toStringIgnoredFiles(GitDebugData value) {
			return ToStringFormatter.toString(value.getIgnoredInLogFiles());
		}

		public String toStringFullData(GitDebugData value) {
			StringBuilder builder = new StringBuilder();
			builder.append(FILES_DEBUG_DATA_PRINTER.toStringFullData(value.getFilesDebugData()));
			if (!value.getIgnoredInLogFiles().isEmpty()) {
				// Unlike the short form, this lists the ignored entries themselves through
				// ToStringFormatter, with no count.
				builder.append("ignored files:").append(toStringIgnoredFiles(value));
			}
			return builder.toString();
		}

	}

	@SuppressWarnings("unchecked")
	public static class FileDebugDataPrinter implements Printer<FilesDebugData> {

		private final static String FILES_SHORT_FORMAT = "added: %s, deleted: %s, modified: %s, renamed: %s, renamedAndModified: %s";
		/**
		 * Left-aligns the title in 16 columns and right-aligns the count in 3, so two added files
		 * print as "[ADDED           (  2)] - " followed by their JSON and a newline.
		 */
		private final static String FULL_DATA_FILES_FORMAT = "[%-16s(%3s)] - %s\n";

		@Override
		public String toString(FilesDebugData value) {
			return toStringShort(value);
		}

		public String toStringShort(FilesDebugData value) {
			StringBuilder builder = new StringBuilder();
			// When the data reports itself empty, the single word "empty" replaces all five
			// counts.
			if (value.isEmpty()) {
				builder.append("empty");
			} else {
				builder.append(String.format(FILES_SHORT_FORMAT,
						value.getAddedFiles().size(),
						value.getDeletedFiles().size(),
						value.getModifiedFiles().size(),
						value.getRenamedFiles().size(),
						value.getRenamedAndModifiedFiles().size()
						));
			}
			return builder.toString();
		}

		public String toStringFullData(Map<String, FilesDebugData> value) {
			StringBuilder builder = new StringBuilder();
			if (value.isEmpty()) {
				builder.append("empty");
			} else {
				builder.append("\n");
				// Module keys are not printed. Each module's block is only set apart by the
				// newline that the single-value overload puts first.
				for (String module : value.keySet()) {
					builder.append(toStringFullData(value.get(module)));
				}
			}
			return builder.toString();

		}

		private String toStringFullData(FilesDebugData value) {
			StringBuilder builder = new StringBuilder();
			// Note: we start with newline
			builder.append("\n")
					.append(toString("ADDED", value.getAddedFiles()))
					.append(toString("DELETED", value.getDeletedFiles()))
					.append(toString("MODIFIED ", value.getModifiedFiles()))
					.append(toString("RENAMED", value.getRenamedFiles()))
					.append(toString("RENAMED_MODIFIED", value.getRenamedAndModifiedFiles()));
			return builder.toString();
		}

		/**
		 * Empty groups yield an empty string, so only the change types that have entries appear.
		 * The Set and Map overloads format the same way, and the one matching each getter's type
		 * is chosen at compile time.
		 */
		private String toString(String title, Set<?> list) {
			if (!list.isEmpty()) {
				return String.format(FULL_DATA_FILES_FORMAT,
						title,
						list.size(),
						JsonObjectMapper.toJson(list));
			} else {
				return "";
			}
		}

		private String toString(String title, Map<?, ?> map) {
			if (!map.isEmpty()) {
				return String.format(FULL_DATA_FILES_FORMAT,
						title,
						map.size(),
						JsonObjectMapper.toJson(map));
			} else {
				return "";
			}
		}
	}
}
