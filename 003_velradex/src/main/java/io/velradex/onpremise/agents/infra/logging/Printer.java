/*
 * Callback that renders one value of type T as text when passed to the formatters.
 */
package io.velradex.onpremise.agents.infra.logging;

public interface Printer<T>{
    String toString(T e);
}
