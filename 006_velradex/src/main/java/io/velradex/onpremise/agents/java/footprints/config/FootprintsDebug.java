/*
 * Single-constant enum CONFIG that holds the footprints debug flags and logs hits, stack traces
 * and class bytecode under the TAG prefix. The flags come from an injected
 * FootprintsDebugSettings. If none is set when a flag is first read, they are loaded from the
 * sl.dumpFootprints, sl.logFootprints and sl.logRedefinedClassBytecode system properties. Hit
 * logging depends on the logFootprints flag, but the bytecode dump checks no flag here.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.JsonLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public enum FootprintsDebug {
	@SuppressWarnings("unused")
	CONFIG;

	public static final String TAG = " [FTPS-DBG] ";
	private static Logger LOG = LogFactory.getLogger(FootprintsDebug.class);

	/**
	 * Declared volatile so that the getters' unsynchronized null checks see a value published by
	 * the synchronized setter or initializer.
	 */
	private volatile FootprintsDebugSettings footprintsDebugSettings;

	/**
	 * Replaces all flags at once. Passing null makes the next getter reload them from system
	 * properties.
	 */
	public synchronized void setFootprintsDebugSettings(FootprintsDebugSettings footprintsDebugSettings) {
		this.footprintsDebugSettings = footprintsDebugSettings;
	}

	public boolean isLogFootprints() {
		if (footprintsDebugSettings == null) initDefaultSettings();
		return footprintsDebugSettings.isLogFootprints();
	}

	public boolean isDumpFootprints() {
		if (footprintsDebugSettings == null) initDefaultSettings();
		return footprintsDebugSettings.isDumpFootprints();
	}

	public boolean isLogRedefinedClassBytecode() {
		if (footprintsDebugSettings == null) initDefaultSettings();
		return footprintsDebugSettings.isLogRedefinedClassBytecode();
	}

	/**
	 * Logs the two lists under separate titles, TAG plus "methods" and TAG plus "lines", with the
	 * same origin.
	 */
	public void logHitsIfLogsOn(String origin, List<?> methodhits, List<?> lineHits) {
		if (isLogFootprints()) {
			logHits(origin, TAG + "methods", methodhits);
			logHits(origin, TAG + "lines", lineHits);
		}
	}

	public void logHitsIfLogsOn(String origin, String title, List<?> hits) {
		if (isLogFootprints()) logHits(origin, TAG + title, hits);
	}

	/**
	 * Logs whether or not isLogRedefinedClassBytecode is set, so callers must check that flag
	 * first.
	 */
	public void logClassBytecodeAndStacktrace(String className, byte[] classBytes){
		LOG.info(TAG + "dump stack-trace and bytecode of class '{}'", className);
		toStringStackTrace();
		ClassDumper.dumpClass(className, classBytes);
		LOG.info(TAG + "dump end of class '{}'", className);
	}

	public void toStringStackTrace() {
		StackTraceElement stacktrace[] = Thread.currentThread().getStackTrace();
		StringBuilder builder = new StringBuilder("current stacktrace:");
		int index = 0;

		for(StackTraceElement e: stacktrace) {
			// Index 0 is skipped because it is the getStackTrace frame itself. Frames whose class
			// name contains this enum's simple name are also dropped, and that match includes
			// FootprintsDebugSettings frames.
			if(index++ > 0 && !e.getClassName().contains(getClass().getSimpleName()) ) {
				builder.append(String.format("%s\t%s", System.lineSeparator(), e));
			}
		}

		LOG.info(TAG + builder.toString());
	}

	/*******************************
	 * IMPLEMENTATION
	 ******************************/
	protected synchronized void initDefaultSettings() {
		// Rechecks inside the lock, because another thread may have initialized or set the
		// settings after the caller's unsynchronized check.
		if (footprintsDebugSettings != null) return;

		footprintsDebugSettings = new FootprintsDebugSettings();

		//initialize from system props
		footprintsDebugSettings.setDumpFootprints(SystemPropertiesHelper.getBoolProperty("sl.dumpFootprints"));
		footprintsDebugSettings.setLogFootprints(SystemPropertiesHelper.getBoolProperty("sl.logFootprints"));

		footprintsDebugSettings.setLogRedefinedClassBytecode(SystemPropertiesHelper.getBoolProperty("sl.logRedefinedClassBytecode"));
	}

	private void logHits(String origin, String title, List<?> hits) {
		JsonLogger.logAsJson(origin, Level.INFO, title, hits);
	}

}
