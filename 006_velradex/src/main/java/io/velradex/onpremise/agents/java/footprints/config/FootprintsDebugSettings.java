/*
 * Mutable holder of three debug flags, all off by default, that FootprintsDebug reads. clone makes
 * a shallow copy, which is enough for primitive fields. The nested converter renders the three
 * flags as string attributes in declaration order.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class FootprintsDebugSettings implements Cloneable {
	private boolean logFootprints = false;
	private boolean dumpFootprints = false;
	private boolean logRedefinedClassBytecode = false;

	@Override
	protected FootprintsDebugSettings clone() throws CloneNotSupportedException {
		return (FootprintsDebugSettings)super.clone();
	}

	public static class FootprintsDebugSettingsPropValueConverter extends TypePropertyConverter<FootprintsDebugSettings>{

		public FootprintsDebugSettingsPropValueConverter(String name, FootprintsDebugSettings value) {
			super(name, value);
		}

		/**
		 * Only these three flags are rendered, so a new flag must be added here to appear in the
		 * output.
		 */
		protected String convertAttrs() {
			StringBuilder builder = new StringBuilder();
			builder.append(toStringAttr("logFootprints", getValue().isLogFootprints()));
			builder.append(toStringAttr("dumpFootprints", getValue().isDumpFootprints()));
			builder.append(toStringAttr("logRedefinedClassBytecode", getValue().isLogRedefinedClassBytecode()));
			return builder.toString();
		}
	}
}
