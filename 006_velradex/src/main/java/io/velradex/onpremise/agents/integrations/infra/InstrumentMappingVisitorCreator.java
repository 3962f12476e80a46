/*
 * Method visitor creator tied to an InstrumentMapping and to the internal name of the class its
 * woven code calls. registerMatchingClasses adds this same creator to
 * TestFrameworkIntegrationsInitializer once for each class name the mapping lists. Lombok
 * generates getters, toString, equals and hashCode from these two fields, leaving out the state
 * inherited from MatchMethodVisitorCreator.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.onpremise.agents.integrations.core.TestFrameworkIntegrationsInitializer;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
public abstract class InstrumentMappingVisitorCreator<T extends Enum<T>> extends MatchMethodVisitorCreator {

    private final InstrumentMapping<T> instrumentMapping;
    private final String weavingInternalClassName;

    public InstrumentMappingVisitorCreator(InstrumentMapping<T> instrumentMapping,
                                           String weavingInternalClassName) {
        this.instrumentMapping = instrumentMapping;
        this.weavingInternalClassName = weavingInternalClassName;
    }

    public void registerMatchingClasses() {
        for (String className : instrumentMapping.getMatchingClasses()) {
            TestFrameworkIntegrationsInitializer.addEntry(className, this);
        }
    }
}
