/*
 * Registers method footprints and counts their hits by handing each call to one container that is
 * built at construction. addMethod returns the slot index that callers later pass to
 * applyMethodHit, and flushFootprints drains the hits gathered since the last flush. The static
 * handlers log failures from hit reporting and add the class loader when the failure is a null
 * pointer exception.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

import io.velradex.dependencies.org.slf4j.Logger;

public abstract class MethFootprintsCollector<T extends MethFootprintsContainer<D>, D extends MethFootprint> {

  private static Logger LOG = LogFactory.getLogger(MethFootprintsCollector.class);

  protected T footprintsContainer;

  public MethFootprintsCollector() {
    // The abstract factory runs from this constructor, so an override runs before the subclass's
    // own field initializers and must not rely on them.
    footprintsContainer = createFootprintContainer();
  }

  protected abstract T createFootprintContainer();


  public List<D> flushFootprints() {
    return footprintsContainer.flushFootprints();
  }

  public int addMethod(D methodData) {
    LOG.debug("Adding method {}", methodData);

    return footprintsContainer.addMethod(methodData);
  }

  public D[] getAllFootprints() {
    return footprintsContainer.getMethodFootprintArray();
  }

  public void applyMethodHit(int methodId) {
    footprintsContainer.reportMethodHit(methodId);
  }

  protected static void handleHitException(Exception e, String hitName) {
    if (e instanceof NullPointerException) {
      handleHitNullPointerException((NullPointerException) e, hitName);
      return;
    }

    LOG.error("Failed to report " + hitName + " hit. Error: ", e);
  }

  protected static void handleHitNullPointerException(NullPointerException e, String hitName) {
    ClassLoader classLoader = MethFootprintsCollector.class.getClassLoader();
    LOG.error("Failed to report " + hitName
            + " hit due to null pointer exception. It might be due to different class loader. Class Loader: '{}' Error: ",
            classLoader, e);
  }
}
