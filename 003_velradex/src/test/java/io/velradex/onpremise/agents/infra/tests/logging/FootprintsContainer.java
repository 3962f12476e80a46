/*
 * Deserialization target whose footprints list receives the items read from JSON.
 */
package io.velradex.onpremise.agents.infra.tests.logging;

import java.util.List;

class FootprintsContainer {

    public List<FootprintsItem> footprints;

}
