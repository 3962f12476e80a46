/*
 * Lists the test, theory, ignore and disabled annotations of JUnit 4, JUnit 5 and TestNG, each
 * with its fully qualified class name and simple name. The JVM type descriptor is derived from the
 * class name.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;

public enum TestAnnotation {
	
	JUNIT4_TEST("org.junit.Test", "Test"),
	JUNIT4_THEORY("org.junit.experimental.theories.Theory", "Theory"),
	JUNIT5_TEST("org.junit.jupiter.api.Test", "Test"),

	TESTNG_TEST("org.testng.annotations.Test", "Test"),
	
	JUNIT4_IGNORE("org.junit.Ignore", "Ignore"),
	JUNIT5_DISABLED("org.junit.jupiter.api.Disabled", "Disabled");
	
	private String className;
	private String name;
	
	TestAnnotation(String className, String name) {
		this.className = className;
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public String getName() {
		return name;
	}

	/**
	 * Wraps the converted class name as L...; in the JVM field-descriptor form, the same form as
	 * the descriptor strings the ASM visitors compare against.
	 */
	public String getDesc() {
		return String.format("L%s;", ClassNameConverter.classToBinaryName(className));
	}
}
