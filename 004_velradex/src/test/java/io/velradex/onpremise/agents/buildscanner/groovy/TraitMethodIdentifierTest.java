/*
 * Checks that an identifier built from a trait helper's signature, whose descriptor has a Class
 * argument before the String, equals an identifier listing only the String. The equality must hold
 * on repeated calls, while the identifier still reports both arguments.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;

import java.util.Arrays;

import org.testng.annotations.Test;

public class TraitMethodIdentifierTest {

    @Test
    public void traitHelperMatchesItsSourceMethodEveryTimeAndKeepsItsArguments() {
        MethodSignature helper = new MethodSignature();
        helper.setClassName("a.Greeter$Trait$Helper");
        helper.setName("greet");
        helper.setDescriptor("(Ljava/lang/Class;Ljava/lang/String;)V");
        TraitMethodIdentifier trait = new TraitMethodIdentifier(helper);
        MethodIdentifier source = new MethodIdentifier("a.Greeter$Trait$Helper", "greet", Arrays.asList(new ArgumentType("String")));

        assertTrue(trait.equals(source));
        // Called again, so a result that changes after the first comparison would fail.
        assertTrue(trait.equals(source));
        assertEquals(trait.getArgumentTypes().size(), 2);
    }
}
