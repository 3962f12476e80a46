/*
 * A method's footprint: its id plus a hit count that can be raised by a given amount. Subclasses
 * supply clone, which builds a copy carrying a chosen hit count; the container uses it when
 * flushing footprints with their accumulated hits.
 */
package io.velradex.onpremise.agents.commons.footprints;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"methodId", "hitCounter"})))
@NoArgsConstructor
public abstract class MethFootprint {

	private String methodId;
	private int hitCounter;

	public void incHitCounter(int incValue) {
		hitCounter += incValue;
	}

	abstract public <T extends MethFootprint> T  clone(int hitCounter);

	@Override
	public String toString() {
		return String.format("methodId='%s', hitCounter=%s", methodId, hitCounter);
	}

}
