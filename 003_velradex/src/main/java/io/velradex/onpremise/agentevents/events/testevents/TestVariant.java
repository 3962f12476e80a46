/*
 * Holds a variant id and value pair, and Lombok generates the accessors, equality and both
 * constructors. The hand-written toString quotes only the id.
 */
package io.velradex.onpremise.agentevents.events.testevents;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Test environment variant description
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestVariant {
  private String variantId;
  private String variantValue;

  @Override
  public String toString() {
    return "TestVariant{" +
            "variantId='" + variantId + '\'' +
            ", variantValue=" + variantValue +
            '}';
  }
}
