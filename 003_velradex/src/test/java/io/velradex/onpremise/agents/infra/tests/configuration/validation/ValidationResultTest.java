/*
 * Tests for ValidationResult, which collects error and warning messages. add merges another result
 * into the one it returns, placing the argument's messages after the receiver's in their original
 * order. isValid depends only on whether the error list is empty, so warnings alone never make a
 * result invalid.
 */
package io.velradex.onpremise.agents.infra.tests.configuration.validation;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;

import java.util.Arrays;

import org.testng.Assert;
import org.testng.annotations.Test;

public class ValidationResultTest {

	/**
	 * Distinct message strings let order and merging be checked with plain list equality.
	 */
	public static final String ERROR_MSG_1 = "error 1";
	public static final String ERROR_MSG_2 = "error 2";
	public static final String WARNING_MSG_1 = "warning 1";
	public static final String WARNING_MSG_2 = "warning 2";
	public static final String WARNING_MSG_3 = "warning 3";

	@Test
	public void addingValidationResultsShouldAddErrorLists() {
		ValidationResult validationResult1 = new ValidationResult();
		validationResult1.addError(ERROR_MSG_1);

		ValidationResult validationResult2 = new ValidationResult();
		validationResult2.addError(ERROR_MSG_2);

		ValidationResult result2 = validationResult1.add(validationResult2);
		Assert.assertEquals(result2.getErrors(), Arrays.asList(ERROR_MSG_1, ERROR_MSG_2));
	}

	/**
	 * addWarnings takes several messages in one call. The merged list keeps both of them, in
	 * order, ahead of the single warning from the second result.
	 */
	@Test
	public void addingValidationResultsShouldAddWarningLists() {
		ValidationResult validationResult1 = new ValidationResult();
		validationResult1.addWarnings(WARNING_MSG_1, WARNING_MSG_2);

		ValidationResult validationResult2 = new ValidationResult();
		validationResult2.addWarning(WARNING_MSG_3);

		ValidationResult result2 = validationResult1.add(validationResult2);
		Assert.assertEquals(result2.getWarnings(), Arrays.asList(WARNING_MSG_1, WARNING_MSG_2, WARNING_MSG_3));
	}

	@Test
	public void validationResultWithEmptyErrorListIsValid() {
		ValidationResult validationResult1 = new ValidationResult();
		Assert.assertTrue(validationResult1.isValid());
	}

	/**
	 * Two warnings and no errors must still count as valid.
	 */
	@Test
	public void validationResultWithWarningsOnlyIsValid() {
		ValidationResult validationResult1 = new ValidationResult();
		validationResult1.addWarnings(WARNING_MSG_1, WARNING_MSG_2);
		Assert.assertTrue(validationResult1.isValid());
	}

	@Test
	public void validationResultWithErrorsIsInvalid() {
		ValidationResult validationResult1 = new ValidationResult();
		validationResult1.addError(ERROR_MSG_1);
		Assert.assertFalse(validationResult1.isValid());
	}

}
