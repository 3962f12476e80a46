/*
 * TestNG tests for each identifier strategy and for the composite's fallback. They check that a
 * plain word passes and a phrase with a space fails, that the whitespace check rejects null and
 * empty, and that the accept-all validator accepts both. For the composite, they check that it
 * keeps its first validator when nothing throws, moves to the next one when the first throws, and
 * ends on an accept-all instance when every validator throws.
 */
package io.velradex.onpremise.agents.infra.configuration.validation;

import org.testng.Assert;
import org.testng.annotations.Test;

public class IdentifierValidatorTest {
    private static final String IDENTIFIER = "identifier";
    /**
     * The space makes this fail both the SourceVersion check and the whitespace check.
     */
    private static final String NOT_IDENTIFIER = "not identifier";


    @Test
    public void sourceVersionIdentifierValidatorTest() {
        IdentifierValidator identifierValidator = new IdentifierValidator.SourceVersionIdentifierValidator();

        Assert.assertTrue(identifierValidator.isIdentifier(IDENTIFIER));
        Assert.assertFalse(identifierValidator.isIdentifier(NOT_IDENTIFIER));
    }

    @Test
    public void simpleIdentifierValidatorTest() {
        IdentifierValidator identifierValidator = new IdentifierValidator.SimpleIdentifierValidator();

        Assert.assertTrue(identifierValidator.isIdentifier(IDENTIFIER));
        Assert.assertFalse(identifierValidator.isIdentifier(NOT_IDENTIFIER));
    }

    @Test
    public void simpleIdentifierValidatorWithNullNameTest() {
        IdentifierValidator identifierValidator = new IdentifierValidator.SimpleIdentifierValidator();

        Assert.assertFalse(identifierValidator.isIdentifier(null));
    }

    @Test
    public void simpleIdentifierValidatorWithEmptyNameTest() {
        IdentifierValidator identifierValidator = new IdentifierValidator.SimpleIdentifierValidator();

        Assert.assertFalse(identifierValidator.isIdentifier(""));
    }

    @Test
    public void alwaysTrueIdentifierValidatorTest() {
        IdentifierValidator identifierValidator = new IdentifierValidator.AlwaysTrueIdentifierValidator();

        Assert.assertTrue(identifierValidator.isIdentifier(IDENTIFIER));
        Assert.assertTrue(identifierValidator.isIdentifier(NOT_IDENTIFIER));
    }

    @Test
    public void compositeIdentifierValidatorTest() {
        IdentifierValidator.CompositeIdentifierValidator identifierValidator = IdentifierValidator.CompositeIdentifierValidator.getDefaultCompositeValidator();

        Assert.assertTrue(identifierValidator.isIdentifier(IDENTIFIER));
        Assert.assertFalse(identifierValidator.isIdentifier(NOT_IDENTIFIER));
        // No validator threw, so the composite is still on its first element.
        Assert.assertEquals(identifierValidator.getActiveIdentifierValidator().getClass(), IdentifierValidator.SourceVersionIdentifierValidator.class);
    }

    @Test
    public void compositeIdentifierValidatorWithThrowableValidationTest() {
        // The package-private constructor is reachable because the test shares the validator's
        // package.
        IdentifierValidator.CompositeIdentifierValidator identifierValidator = new IdentifierValidator.CompositeIdentifierValidator(
                new ThrowErrorIdentifierValidator(),
                new IdentifierValidator.SimpleIdentifierValidator()
        );

        // The first call throws, switches to the whitespace check and retries, returning true; the
        // second call goes straight to the whitespace check and gets false.
        Assert.assertTrue(identifierValidator.isIdentifier(IDENTIFIER));
        Assert.assertFalse(identifierValidator.isIdentifier(NOT_IDENTIFIER));
        Assert.assertEquals(identifierValidator.getActiveIdentifierValidator().getClass(), IdentifierValidator.SimpleIdentifierValidator.class);
    }

    @Test
    public void compositeIdentifierValidatorWithAllThrowableValidationTest() {
        // On the first call, both elements throw in turn, the index passes the end, and an
        // accept-all instance answers true; from then on every name passes.
        IdentifierValidator.CompositeIdentifierValidator identifierValidator = new IdentifierValidator.CompositeIdentifierValidator(
                new ThrowErrorIdentifierValidator(),
                new ThrowErrorIdentifierValidator()
        );

        Assert.assertTrue(identifierValidator.isIdentifier(IDENTIFIER));
        Assert.assertTrue(identifierValidator.isIdentifier(NOT_IDENTIFIER));
        // The accept-all class is active even though the array never held one.
        Assert.assertEquals(identifierValidator.getActiveIdentifierValidator().getClass(), IdentifierValidator.AlwaysTrueIdentifierValidator.class);
    }

    private static class ThrowErrorIdentifierValidator extends IdentifierValidator {
        @Override
        public boolean isIdentifier(String name) {
            // The message differs from the SourceVersion class path, so the composite logs the
            // general warning along with the throwable.
            throw new NoClassDefFoundError("fake exception for tests");
        }
    }
}
