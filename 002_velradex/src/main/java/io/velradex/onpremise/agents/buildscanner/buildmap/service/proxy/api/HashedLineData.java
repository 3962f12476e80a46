package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import io.velradex.onpremise.agents.commons.instrument.types.LineSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * One executable line of a class in the build map; its method index is the method's index in the
 * whole mapping (see ClassMappingBuilder), serialized like the method's own as 'idxInMapping'.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class HashedLineData extends HashedMethodCodeElement {

    private int lineNumber;

    /**
     * "className:lineNumber".
     */
    private String uniqueId;

    /**
     * Hash and method index come from the signature. uniqueId is built from the given className
     * rather than the signature, in the "className:lineNumber" form.
     */
    public HashedLineData(LineSignature lineSignature, String className) {
        super(lineSignature.getHash(), lineSignature.getMethodIndex());
        this.lineNumber = lineSignature.getLineNumber();
        this.uniqueId = new LineNamingHelper().createUniqueId(className, lineSignature.getLineNumber());
    }

    /**
     * Overridden only to rename the JSON property. The value is the inherited method index,
     * unchanged.
     */
    @Override
    @JsonProperty("idxInMapping")
    public int getMethodIndex() {
        return super.getMethodIndex();
    }

    @Override
    public String toString() {
        return String.format("(%s, lineNumber=%s, uniqueId=%s)", toStringData(), lineNumber, uniqueId);
    }
}
