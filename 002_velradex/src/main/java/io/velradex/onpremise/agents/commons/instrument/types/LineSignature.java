package io.velradex.onpremise.agents.commons.instrument.types;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One executable source line of a method: its number and the MD5 of the byte-code instructions
 * compiled from it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LineSignature {
    /**
     * Index of the owning method in its class signature (SignatureConstants.UNDEFINED_INDEX if none).
     */
    private int methodIndex;
    /**
     * A source line number from the line number table. Code before a method's first line number
     * never gets a LineSignature.
     */
    private int lineNumber;
    private String hash;
}
