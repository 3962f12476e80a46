/*
 * Prunes agent jars in a folder so that only the two newest versions remain. rearrangeJars lists
 * the folder and looks at each regular file named like sl-*.jar. If the rest of the name parses as
 * a valid Version, the file is grouped into a TreeMap keyed by that version. When more than two
 * version keys exist, the two highest keys are removed from that map and every file left under the
 * other keys is deleted. Files whose names do not parse as a valid version are never grouped, so
 * they are never deleted.
 */
package io.velradex.onpremise.agents.infra.upgrade;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.Component;
import io.velradex.onpremise.agents.infra.version.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * This class is responsible for managing/organizing the jars downloaded by upgrader.
 * For example it removes jars of older versions and leave up to maximum of two newest upgraded jar.
 */
class ComponentJarOrganizer {

	private static final Logger LOGGER = LogFactory.getLogger(ComponentJarOrganizer.class);
	
	/** Number of newest versions kept when older jars are removed. */
	static final int VERSIONS_HISTORY_TO_SAVE_BESIDE_RECOMMENDED = 2;


	public void rearrangeJars(String jarsFolder) {

		File folder = new File(jarsFolder);
		// listFiles returns null when the path is not a directory or cannot be read; that case is
		// logged and nothing is deleted.
		File[] filesInFolder = folder.listFiles();

		if (filesInFolder == null) {
			LOGGER.warn("Unable to rearrange the cache folder since 'filesInFolder' is null.");
			return;
		}

		TreeMap<Version, List<File>> versions = sortByVersions(filesInFolder);

		// With two or fewer version keys there is nothing older than the kept pair, so no file is
		// touched.
		if (versions.size() > VERSIONS_HISTORY_TO_SAVE_BESIDE_RECOMMENDED) {
			deleteOlderVersions(versions);
		}

	}

	public void tryDeleteFile(File oldAgent, String descriptor) {
		try {
			if(!oldAgent.delete()) {
				return;
			}
		} catch (Exception e) {
			 LOGGER.error("Failed to delete " + descriptor + ": '" + oldAgent.getAbsolutePath()+"'. Error: '"+e.getMessage()+"'.");
		}
	}

	private void deleteOlderVersions(TreeMap<Version, List<File>> versions) {
		// The TreeMap built in rearrangeJars is changed in place and afterwards holds only the
		// versions to delete. Example: with keys that sort as 1.0, 1.1, 1.2, the keys 1.2 and 1.1
		// are removed, so only the files under 1.0 are deleted.
		versions = filterVersionsToDelete(versions);
		Iterator<Map.Entry<Version, List<File>>> it = versions.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Version, List<File>> pair = it.next();
			List<File> agentsToDelete = pair.getValue();
			for (File agent : agentsToDelete) {
				 tryDeleteFile(agent, "old agent");
			}
		}
	}

	private TreeMap<Version, List<File>> sortByVersions(File[] filesInFolder) {
		TreeMap<Version, List<File>> versionsTree = new TreeMap<>();
		for (File f : filesInFolder) {
			if(f == null || !f.isFile()) {
				continue;
			}
			String filename = f.getName();
			boolean isAgentJar = filename.startsWith("sl-") && filename.endsWith(".jar");
			if (isAgentJar) {
				String detectedVersion = detectVersionFromAgentFileName(filename);
				if (Version.isValidVersion(detectedVersion)) {
					Version v = new Version(detectedVersion);
					addToVersionsTree(versionsTree, v, f);
				}
			}
		}
		return versionsTree;
	}

	private TreeMap<Version, List<File>> filterVersionsToDelete(TreeMap<Version, List<File>> versions) {
		for (int i = 0; i < VERSIONS_HISTORY_TO_SAVE_BESIDE_RECOMMENDED; i++) {
			// lastKey is the highest version under the map's ordering. This only runs when the map
			// has more than two keys, so the map is never empty here.
			versions.remove(versions.lastKey());
		}
		return versions;
	}

	private String detectVersionFromAgentFileName(String fileName) {
		// Strips each component artifact name followed by a dash, then the .jar suffix, leaving
		// the version text that Version.isValidVersion checks.
		fileName = fileName.replace(Component.BUILD_SCANNER_COMPONENT_NAME.getComponentArtifact()+"-", "");
		fileName = fileName.replace(Component.TEST_LISTENER_COMPONENT_NAME.getComponentArtifact()+"-", "");

		return fileName.replace(".jar", "");
	}

	private void addToVersionsTree(TreeMap<Version, List<File>> versionsTree, Version version, File agent) {
		// Versions are matched by equals over all keys, so files with equal versions share one
		// list and are kept or deleted together.
		List<File> listToAdd = lookVersionInTree(versionsTree, version);

		if (listToAdd != null) { // version was found in tree
			listToAdd.add(agent);
		} else { // version is not in the tree
			List<File> filesRelatedToVersion = new ArrayList<>();
			filesRelatedToVersion.add(agent);
			versionsTree.put(version, filesRelatedToVersion);
		}
	}

	private List<File> lookVersionInTree(TreeMap<Version, List<File>> versionsTree, Version version) {
		for (Version v : versionsTree.keySet()) {
			if (v.equals(version)) {
				return versionsTree.get(v);
			}
		}
		return null;
	}

}
