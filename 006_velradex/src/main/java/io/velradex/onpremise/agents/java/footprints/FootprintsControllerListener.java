/*
 * Lets a caller be told of each add-footprints request, either by implementing the interface or by
 * wrapping a Consumer in the nested adapter, which forwards every request to that consumer.
 */
package io.velradex.onpremise.agents.java.footprints;

import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;

import java.util.function.Consumer;

public interface FootprintsControllerListener {

    void onAddFootprintRequest(AddFootprintsRequest footprintsRequest);


    class FunctionalFootprintsControllerListener implements FootprintsControllerListener {

        private Consumer<AddFootprintsRequest> footprintsRequestConsumer;

        public FunctionalFootprintsControllerListener(Consumer<AddFootprintsRequest> footprintsRequestConsumer) {
            this.footprintsRequestConsumer = footprintsRequestConsumer;
        }

        @Override
        public void onAddFootprintRequest(AddFootprintsRequest footprintsRequest) {
            // A null consumer makes the adapter do nothing instead of throwing.
            if (footprintsRequestConsumer != null) {
                footprintsRequestConsumer.accept(footprintsRequest);
            }
        }
    }

}
