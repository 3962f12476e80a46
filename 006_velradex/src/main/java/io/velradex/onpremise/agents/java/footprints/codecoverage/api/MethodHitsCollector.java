package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

/**
 * Method ids start at 1: the counter is incremented before use, so slot 0 is never registered and
 * is never reported as hit.
 */
public class MethodHitsCollector {

  private static Logger LOG = LogFactory.getLogger(MethodHitsCollector.class);

  /** The initial size of the methodHitsArray and methodDataArray arrays */
  public static final int METHOD_HITS_INITIAL_SIZE = 100 * 1024;
  /** The factor for new array size calculation */
  public static final int GROW_FACTOR = 2;

  // methodHitsArray and methodDataArray must have the same length at all times
  private int availableMethodSlots = METHOD_HITS_INITIAL_SIZE;
  /** This variable represents the total number of methods which were registered */
  @Getter
  private int totalRegisteredMethods = 0;
  /** Stores all methods in all registered files, each method has an indication if it was hit */
  private boolean[] methodHitsArray = new boolean[availableMethodSlots];

  private MethodData[] methodDataArray = new MethodData[availableMethodSlots];


  /**
   * This method registers method and associates it with the file
   */
  public int registerMethod(String uniqueId, String fileName) {
    // The increment has to come before the growth check, which compares the count to the capacity;
    // the new id is the count itself.
    incrementTotalRegisteredMethods();
    growMethodHitsArrayIfNeeded();

	int methodId = totalRegisteredMethods;
	methodHitsArray[methodId] = false;
	methodDataArray[methodId] = new MethodData(methodId, uniqueId, fileName);

	return methodId;
  }

  /**
   * Adds given methodId to the list of methods which were hit
   * @param runtimeMethodId methodId runtime id
   */
  public void addMethodHit(int runtimeMethodId) {
    methodHitsArray[runtimeMethodId] = true;
  }

  /**
   * return collected method footprints and clear array (set hits to false)
   * @return the hit methods and their total size in bytes
   */
  public MethodsHits getFootprintsAndClear() {
    int totalBytes = 0;
    List<MethodData> hittedMethods = new ArrayList<MethodData>();
    // Uses <= because ids run 1..totalRegisteredMethods; the last registered id equals the count.
    for (int localMethodId = 0; localMethodId <= totalRegisteredMethods ; localMethodId++) {
      boolean hitExists = methodHitsArray[localMethodId];
      // Reading and resetting each slot in one pass means a hit lands either in this report or in
      // the next.
      methodHitsArray[localMethodId] = false;  // clear the hit

      if (hitExists) {
          MethodData method = methodDataArray[localMethodId];
          hittedMethods.add(method);
          totalBytes += method.getBytesSize();
      }
    }

    FootprintsDebug.CONFIG.logHitsIfLogsOn(getClass().getSimpleName(), "methods", hittedMethods);
    return new MethodsHits(hittedMethods, totalBytes);
  }


  public void clearHits() {
    for (int localMethodId = 0; localMethodId <= totalRegisteredMethods ; localMethodId++) {
      methodHitsArray[localMethodId] = false;  // clear the hit
    }
  }

  /**
   * Grows the methodHitsArray and methodDataArray arrays when they are full
   */
  private void growMethodHitsArrayIfNeeded() {

    // Grows when the count reaches capacity, e.g. at 102400 methods to 204800, so that index
    // totalRegisteredMethods stays in range and both arrays keep the same length.
    if (totalRegisteredMethods != availableMethodSlots) {
      return;
    }

    final int newSize = availableMethodSlots * GROW_FACTOR;

    boolean[] newMethodHitsArray = new boolean[newSize];
    System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

    MethodData[] newMethodDataArray = new MethodData[newSize];
    System.arraycopy(methodDataArray, 0, newMethodDataArray, 0, availableMethodSlots);

    methodHitsArray = newMethodHitsArray;
    methodDataArray = newMethodDataArray;

    availableMethodSlots = newSize;
  }

  private void incrementTotalRegisteredMethods() {
    this.totalRegisteredMethods++;
  }
}
