/*
 * Keeps two parallel arrays indexed by registration order: hit counts and the footprints they
 * belong to. addMethod appends a footprint and returns its index. Callers then pass that index to
 * reportMethodHit, which counts a call with a single array increment. flushFootprints copies each
 * footprint that has pending hits, carrying those hits, and resets the counts to zero. Subclasses
 * only supply the typed array allocation, since a generic array cannot be created directly.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Responsible for: <br>
 * <li>- storing method footprints and hit counters
 * <li>- retrieving footprints object and sync the method counter
 */
public abstract class MethFootprintsContainer<T extends MethFootprint> {

	private static Logger LOG = LogFactory.getLogger(MethFootprintsContainer.class);

	@Getter
	private int[] methodHitsArray;
	@Getter
	private T[] methodFootprintArray;
	@Getter
	private int totalRegisteredMethods = 0;
	/**
	 * Capacity of both arrays, kept equal to their length by resizeIfFull.
	 */
	private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;

	public static final int METHOD_HITS_INITIAL_SIZE = 100 * 1024;
	public static final int GROW_FACTOR = 2;

	/**
	 * Both arrays start at 102400 slots (100 * 1024).
	 */
	public MethFootprintsContainer() {
		methodHitsArray = new int[availableMethodSlots];
		methodFootprintArray = allocateFootprintsArray(availableMethodSlots);
	}
 	protected abstract T[] allocateFootprintsArray(int size);

	public synchronized List<T> flushFootprints() {
		List<T> footprints = new ArrayList<T>();

		// Each count is zeroed as it is read, so the next flush reports only hits recorded after
		// this one. Unused slots hold zero and fail the hit check, so only registered methods with
		// hits are cloned.
		for (int index =0; index <= totalRegisteredMethods; index++) {
			int hitCounter = methodHitsArray[index];
			methodHitsArray[index] = 0;
			if (hitCounter > 0) {
				T methodFootrpint = methodFootprintArray[index].clone(hitCounter);
				footprints.add(methodFootrpint);
			}
		}

		LOG.debug("Footprints with hits: {}", LogLevelToStringFormatter.toString(Level.DEBUG, footprints));

		return footprints;
	}

	public synchronized int addMethod(T methodFootprint) {
		// The count is raised before the size check, so growth happens once the count reaches
		// capacity. Registering the 102400th method doubles both arrays to 204800 before storing
		// at index 102399.
		incTotalRegisteredMethods();
		resizeIfFull();

		int methodIndex = totalRegisteredMethods - 1;

		// The footprint's own hit counter seeds the slot, so hits it already carries are reported
		// on the next flush.
		methodHitsArray[methodIndex] = methodFootprint.getHitCounter();
		methodFootprintArray[methodIndex] = methodFootprint;

		return methodIndex;
	}

	/**
	 * Takes no lock, unlike addMethod and flushFootprints; the index must be one returned by
	 * addMethod.
	 */
	public void reportMethodHit(int methodIndex) {
		methodHitsArray[methodIndex] = methodHitsArray[methodIndex] + 1;

		LOG.trace("reportedMethodHit for methodIndex={}: updated hitCounter={},", methodIndex, methodHitsArray[methodIndex]);
	}

	private void resizeIfFull() {
		if (totalRegisteredMethods == availableMethodSlots) {
			int newSize = availableMethodSlots * GROW_FACTOR;

			int[] newMethodHitsArray = new int[newSize];
			// Copies the old contents so indices handed out earlier stay valid after growth.
			System.arraycopy(methodHitsArray, 0, newMethodHitsArray,0, availableMethodSlots);

			T[] newMethodDataArray = allocateFootprintsArray(newSize);
			System.arraycopy(methodFootprintArray, 0, newMethodDataArray,0, availableMethodSlots);

			methodHitsArray = newMethodHitsArray;
			methodFootprintArray = newMethodDataArray;
			availableMethodSlots = newSize;
		}
	}

	private void incTotalRegisteredMethods() {
		totalRegisteredMethods++;
	}

	@Override
	public String toString() {
		return String.format("PLFootprintsContainer:%n\ttotalRegisteredMethods=%s, %n\tavailableMethodSlots=%s, %n\tmethodHits/footprints:%n%s",
				totalRegisteredMethods, availableMethodSlots, toStringArrays());
	}

	private String toStringArrays() {
		StringBuilder buf = new StringBuilder();

		if (totalRegisteredMethods == 0) {
			buf.append("empty");
		} else {
			for(int i = 0; i < totalRegisteredMethods; i++) {
				buf.append(String.format("\t[%4s]: hits(%s), footprint(%s)", i, methodHitsArray[i], methodFootprintArray[i]));
				if (i < totalRegisteredMethods -1) {
					buf.append("\n");
				}
			}
		}

		return buf.toString();
	}
}
