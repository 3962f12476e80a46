/*
 * Gathers absolute application base directories and merges paths that share leading segments into
 * their common root, so the result names fewer distinct directories. add resolves the Catalina
 * placeholder and the absolute path, then normalizeOrAdd compares the new path with each stored
 * one through resolveCommonRoot.
 */
package io.velradex.onpremise.agents.commons.defaultfiles.tomcat;

import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import io.velradex.dependencies.org.slf4j.Logger;

public class DistinctPathCollector {

	private static Logger LOG = LogFactory.getLogger(DistinctPathCollector.class);

	/**
	 * A HashSet, so getValues returns the paths in no fixed order.
	 */
	private Set<String> values = new HashSet<>();

	public void add(String appBase) {
		appBase = TomcatConfiguration.replaceCatalinaPlaceholder(appBase);
		String newPath = FileAndFolderUtils.resolveAbsolutePath(appBase);

		// A repeated path is dropped, as is a path that could not be resolved.
		if (newPath == null || values.contains(newPath)) {
			return;
		}

		if (values.isEmpty()) {
			values.add(newPath);
			return;
		}

		normalizeOrAdd(newPath);
	}

	public List<String> getValues() {
		return new ArrayList<String>(values);
	}

	private void normalizeOrAdd(String newPath) {
		boolean commonRootFound = false;
		// iterate over a snapshot, the set is modified inside the loop
		for (String val : new ArrayList<>(values)) {
			String commonRoot = resolveCommonRoot(val, newPath);
			if (!commonRoot.isEmpty()) {
				if (!val.equals(commonRoot)) {
					values.remove(val);
					// When the new path shares roots with several stored paths, each of them is
					// replaced by its root, and the set drops any roots that come out equal.
					values.add(commonRoot);
					LOG.info("path '{}' was replaced by common root '{}'; '{}' was not added", val, commonRoot, newPath);
				}
				commonRootFound = true;
			}
		}

		if (!commonRootFound) {
			values.add(newPath);
		}
	}

	private String resolveCommonRoot(String left, String right) {
		String[] leftSegments = left.split(Pattern.quote(File.separator));
		String[] rightSegments = right.split(Pattern.quote(File.separator));

		int scanSize = leftSegments.length;
		if (scanSize > rightSegments.length) {
			scanSize = rightSegments.length;
		}

		List<String> commonRootSegments = new ArrayList<>();
		// Segments are compared from the start, up to the shorter length, stopping at the first
		// mismatch. Example on Windows: C:\tomcat\webapps and C:\tomcat\apps share [C:, tomcat],
		// which PathUtils.join turns into the root.
		for (int i = 0; i < scanSize; i++) {
			if (leftSegments[i].equals(rightSegments[i])) {
				commonRootSegments.add(leftSegments[i]);
			} else {
				break;
			}
		}

		if (!commonRootSegments.isEmpty() && !isWindowsDriveRoot(commonRootSegments)) {
			return PathUtils.join(commonRootSegments);
		}

		return "";
	}

	private boolean isWindowsDriveRoot(List<String> commonRootSegments) {
		// On Windows a single shared segment is only the drive: C:\a and C:\b share just C:, so no
		// root is returned and the paths stay separate.
		return OsDetector.isWindows() && commonRootSegments.size() == 1;
	}

}
