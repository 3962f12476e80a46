/*
 * Shortens commit ids to their first eight characters.
 */
package io.velradex.onpremise.agents.infra.git.utils;

import io.velradex.dependencies.org.eclipse.jgit.revwalk.RevCommit;

import lombok.experimental.UtilityClass;

@UtilityClass
public class GitUtils {

	private static int SHORT_ID_SIZE = 8;

	public static String shortId(RevCommit commit) {
		return shortId(commit.getName());
	}
	
	public static String shortId(String commitName) {
		if (commitName == null) {
			return commitName;
		}
		
		// Ids of eight characters or fewer come back unchanged; a 40-character hash becomes its
		// first 8.
		return commitName.length() > SHORT_ID_SIZE ? commitName.substring(0, SHORT_ID_SIZE) : commitName;
	}
}
