/*
 * Keeps registered method footprints in a growable array next to a parallel int array of hit
 * counters that share the same index. addMethod appends a footprint and returns its index,
 * reportMethodHit bumps the counter at that index, and flushFootprints returns clones of the hit
 * footprints with their counts while zeroing the counters. Both arrays start at 102400 slots and
 * double together when registrations reach capacity. Registration and flushing synchronize on the
 * container, while hit reporting does not.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.logging.LogLevelToStringFormatter;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import io.velradex.dependencies.org.slf4j.Logger;

public abstract class MethFootprintsContainer<T extends MethFootprint> {

  private static Logger LOG = LogFactory.getLogger(MethFootprintsContainer.class);

  @Getter
  private int[] methodHitsArray;

  @Getter
  private T[] methodFootprintArray;

  @Getter
  private int totalRegisteredMethods = 0;

  /**
   * Current length of both arrays, kept equal to their sizes after each resize.
   */
  private int availableMethodSlots;

  public final static int METHOD_HITS_INITIAL_SIZE = 1024 * 100;

  public final static int GROW_FACTOR = 2;

  protected abstract T[] allocateFootprintsArray(int size);

  public MethFootprintsContainer() {
    availableMethodSlots = METHOD_HITS_INITIAL_SIZE;
    methodHitsArray = new int[availableMethodSlots];
    methodFootprintArray = allocateFootprintsArray(availableMethodSlots);
  }

  /**
   * Goes over the hits, resets them, and returns copies of all footprints
   * that were hit. 
   * @return copies of the footprints that were hit, with their hit counters
   */
  public synchronized List<T> flushFootprints() {

    List<T> footprints = new ArrayList<>();

    // Each counter is read and reset in the same pass, so a flushed hit is not reported again, and
    // a footprint with zero hits yields no clone.
    for (int index = 0; index <= totalRegisteredMethods; ++index) {
      int hitCounter = methodHitsArray[index];
      methodHitsArray[index] = 0; //reset

      if (hitCounter > 0) {
        T methodFootrpint = methodFootprintArray[index].clone(hitCounter);
        footprints.add(methodFootrpint);
      }
    }

    LOG.debug("Footprints with hits: {}", LogLevelToStringFormatter.toString(Level.DEBUG, footprints));

    return footprints;
  }

  public synchronized int addMethod(T methodFootprint) {
    // The count goes up before the capacity check, so the resize runs when the new count equals
    // the slot count. For example, the 102400th registration doubles both arrays to 204800 and
    // then writes index 102399.
    incTotalRegisteredMethods();
    resizeIfFull();

    int methodIndex = totalRegisteredMethods - 1;
    // The counter starts at the footprint's own hit count rather than zero, so that count is
    // included in the next flush.
    methodHitsArray[methodIndex] = methodFootprint.getHitCounter();
    methodFootprintArray[methodIndex] = methodFootprint;
    return methodIndex;
  }

  public void reportMethodHit(int methodIndex) {
    methodHitsArray[methodIndex] = methodHitsArray[methodIndex] + 1;

    LOG.trace("reportedMethodHit for methodIndex={}: updated hitCounter={},", methodIndex, methodHitsArray[methodIndex]);
  }


  /**
   * Both arrays grow by the same factor and keep their first availableMethodSlots entries, so
   * indices already handed to callers stay valid.
   */
  private void resizeIfFull() {
    if (totalRegisteredMethods == availableMethodSlots) {
      int newSize = availableMethodSlots * GROW_FACTOR;

      int[] newMethodHitsArray = new int[newSize];
      System.arraycopy(methodHitsArray, 0, newMethodHitsArray, 0, availableMethodSlots);

      T[] newMethodDataArray = allocateFootprintsArray(newSize);
      System.arraycopy(methodFootprintArray, 0, newMethodDataArray, 0, availableMethodSlots);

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

    return String.format(
            "PLFootprintsContainer:"
                    + "%n\ttotalRegisteredMethods=%s, "
                    + "%n\tavailableMethodSlots=%s, "
                    + "%n\tmethodHits/footprints:"
                    + "%n%s",
            totalRegisteredMethods,
            availableMethodSlots,
            toStringArrays());
  }

  private String toStringArrays() {

    StringBuilder buf = new StringBuilder();
    if (totalRegisteredMethods == 0) {
      buf.append("empty");
    }
    else {
      for (int i = 0; i < totalRegisteredMethods; i++) {
        buf.append(String.format("\t[%4s]: hits(%s), footprint(%s)",
                i, methodHitsArray[i], methodFootprintArray[i]));

        if (i < totalRegisteredMethods - 1) {
          buf.append("\n");
        }
      }
    }

    return buf.toString();
  }

}
