/*
 * Carries the hit methods of one collection with their summed byte size.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.List;

@AllArgsConstructor
public class MethodsHits {
  @Getter
  private List<MethodData> hittedMethods;
  @Getter
  private int totalBytes;

  /**
   * Returns -1 when empty instead of dividing by zero; integer division truncates, so 10 bytes
   * over 3 methods gives 3.
   */
  public int getAverageBytes() {
  	if (isEmpty()) {
  		return -1;
  	}
    return totalBytes / hittedMethods.size();
  }

  public int getSize() {
  	if (isEmpty()) {
  		return 0;
  	}
    return hittedMethods.size();
  }

  public boolean isEmpty() {
	return hittedMethods == null ? true : hittedMethods.size() == 0;
  }
}
