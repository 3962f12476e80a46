/*
 * Holds one module's descriptive fields (app, module, build, branch, size) together with its
 * footprint lists and two maps between thread ids and test identifiers. Every field is reached
 * through plain accessors, and no method here checks or derives a value.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppData {

	private String appName;
	private String moduleName;
	private String uniqueModuleId;
	private String build;
	private String branch;
	private int estimatedSize;

	/**
	 * Both footprint lists have getters but no setters in this class, so they stay null unless a
	 * caller assigns them some other way.
	 */
	private ArrayList<FootprintData> footprints;
	private List<LineFootprints> lineFootprints;
	/**
	 * The two maps run in opposite directions, thread id to test identifier and back, and each is
	 * set on its own, so nothing here keeps them consistent with each other.
	 */
	private Map<Long, String> threadIdToTestIdentifier;
	private Map<String, Long> testIdentifierToThreadId;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getModuleName() {
		return this.moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String buildName) {
		this.build = buildName;
	}

	public String getBranch() {
		return branch;
	}

	public void setBranch(String branchName) {
		this.branch = branchName;
	}

	public ArrayList<FootprintData> getFootprints() {
		return footprints;
	}

	public List<LineFootprints> getLineFootprints() {
		return lineFootprints;
	}

	public int getEstimatedSize() {
		return estimatedSize;
	}

	public void setEstimatedSize(int estimatedSize) {
		this.estimatedSize = estimatedSize;
	}

	public String getUniqueModuleId() {
		return this.uniqueModuleId;
	}

	public void setUniqueModuleId(String uniqueModuleId) {
		this.uniqueModuleId = uniqueModuleId;
	}

	public Map<Long, String> getThreadIdToTestIdentifier() {
		return threadIdToTestIdentifier;
	}

	public void setTestIdentifierToThreadId(Map<String, Long> testIdentifierToThreadId) {
		this.testIdentifierToThreadId = testIdentifierToThreadId;
	}

	public void setThreadIdToTestIdentifier(Map<Long, String> threadIdToTestIdentifier) {
		this.threadIdToTestIdentifier = threadIdToTestIdentifier;
	}

	public Map<String, Long> getTestIdentifierToThreadId() {
		return testIdentifierToThreadId;
	}
}
