/*
 * Maps a text setting to V1 or V2 ignoring case; null or any other text falls back to
 * DEFAULT_VERSION, which is V1.
 */
package io.velradex.onpremise.agents.commons.configuration;

public enum LineLevelCoverageVersion {
	V1, V2;

	public static final LineLevelCoverageVersion DEFAULT_VERSION = V1;

	public static LineLevelCoverageVersion parseValue(String strValue) {
		if (strValue == null) {
			return DEFAULT_VERSION;
		}

		for (LineLevelCoverageVersion value : LineLevelCoverageVersion.values()) {
			if (value.name().equalsIgnoreCase(strValue)) {
				return value;
			}
		}

		return DEFAULT_VERSION;
	}
}
