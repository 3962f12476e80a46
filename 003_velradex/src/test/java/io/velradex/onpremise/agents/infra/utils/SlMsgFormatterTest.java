/*
 * Checks SlMsgFormatter in two ways: normalizeFormat turning "{}" into "%s", and normalizedMessage
 * filling "{}" and "%s" placeholders in order, using formats that mix both notations. The expected
 * strings show that placeholders without an argument stay literal and that arguments beyond the
 * last placeholder are dropped.
 */
package io.velradex.onpremise.agents.infra.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNotNull;

import org.testng.annotations.Test;

public class SlMsgFormatterTest {
	private static final String STD_FORMAT_ONE_ARG_MSG = "Single argument %s message";
	private static final String STD_FORMAT_THREE_ARGS_MSG = "Three arguments message: %s %s %s";

	private static final String OBJECT_1 = "object1";
	private static final String OBJECT_2 = "object2";
	private static final String OBJECT_3 = "object3";
	private static final String OBJECT_4 = "object4";

	private static final String ONE_PLACEHOLDER_LOG_FORMAT = "someObject1: '{}'";
	private static final String ONE_PLACEHOLDER_AND_ONE_ARG_MSG = "someObject1: '" + OBJECT_1 + "'";

	/**
	 * Mixes both notations to show that either one counts as a placeholder, filled left to right.
	 */
	private static final String TWO_PLACEHOLDERS_LOG_FORMAT = "someObject1: '%s', someObject2: '{}'";
	private static final String TWO_PLACEHOLDERS_AND_TWO_ARGS_MSG = "someObject1: '" + OBJECT_1 + "', someObject2: '" + OBJECT_2 + "'";
	/**
	 * With only object1 given, the first placeholder "%s" is filled and the rest of the format,
	 * including "{}", is copied unchanged.
	 */
	private static final String TWO_PLACEHOLDERS_AND_ONE_ARG_MSG = "someObject1: '" + OBJECT_1 + "', someObject2: '{}'";

	private static final String THREE_PLACEHOLDERS_LOG_FORMAT = "someObject1: '{}', someObject2: '%s', someObject3: '{}'";
	private static final String THREE_PLACEHOLDERS_AND_THREE_ARGS_MSG =
			"someObject1: '" + OBJECT_1 + "', someObject2: '" + OBJECT_2 + "', someObject3: '" + OBJECT_3 + "'";
	private static final String THREE_PLACEHOLDERS_AND_TWO_ARGS_MSG =
			"someObject1: '" + OBJECT_1 + "', someObject2: '" + OBJECT_2 + "', someObject3: '{}'";

	private static final String FOUR_PLACEHOLDERS_LOG_FORMAT = "someObject1: '{}', someObject2: '%s', someObject3: '{}', someObject4: '{}'";
	private static final String FOUR_PLACEHOLDERS_AND_THREE_ARGS_MSG =
			"someObject1: '" + OBJECT_1 + "', someObject2: '" + OBJECT_2 + "', someObject3: '" + OBJECT_3 + "', someObject4: '{}'";

	@Test
	public void invokeFormatOfOneArg_shouldReturnNormalizedFormat() {
		String slMsgFormat = "Single argument {} message";

		String nf = SlMsgFormatter.normalizeFormat(slMsgFormat);

		assertNotNull(nf);
		assertEquals(nf, STD_FORMAT_ONE_ARG_MSG, "Normalized format string is expected");
	}

	@Test
	public void invokeFormatOfThreeArgs_shouldReturnNormalizedFormat() {
		String slMsgFormat = "Three arguments message: {} {} {}";

		String nf = SlMsgFormatter.normalizeFormat(slMsgFormat);

		assertNotNull(nf);
		assertEquals(nf, STD_FORMAT_THREE_ARGS_MSG, "Normalized format string is expected");
	}

	@Test
	public void normalizedMessageWithOnePlaceHolderAndOneArgTest() {
		// Two String arguments resolve to the single-argument overload (String, Object), not the
		// varargs one.
		String msg = SlMsgFormatter.normalizedMessage(ONE_PLACEHOLDER_LOG_FORMAT, OBJECT_1);

		assertEquals(msg, ONE_PLACEHOLDER_AND_ONE_ARG_MSG);
	}

	@Test
	public void normalizedMessageWithTwoPlaceHoldersAndOneArgTest() {
		String msg = SlMsgFormatter.normalizedMessage(TWO_PLACEHOLDERS_LOG_FORMAT, OBJECT_1);

		assertEquals(msg, TWO_PLACEHOLDERS_AND_ONE_ARG_MSG);
	}

	@Test
	public void normalizedMessageWithTwoPlaceHoldersAndTwoArgsTest() {
		// Resolves to the two-argument overload, which fills placeholders in two passes and then
		// copies the tail.
		String msg = SlMsgFormatter.normalizedMessage(TWO_PLACEHOLDERS_LOG_FORMAT, OBJECT_1, OBJECT_2);

		assertEquals(msg, TWO_PLACEHOLDERS_AND_TWO_ARGS_MSG);
	}

	@Test
	public void normalizedMessageWithThreePlaceHoldersAndTwoArgsTest() {
		String msg = SlMsgFormatter.normalizedMessage(THREE_PLACEHOLDERS_LOG_FORMAT, OBJECT_1, OBJECT_2);

		assertEquals(msg, THREE_PLACEHOLDERS_AND_TWO_ARGS_MSG);
	}

	@Test
	public void normalizedMessageWithThreePlaceHoldersAndThreeArgsTest() {
		// Three arguments take the varargs overload, which loops over the array and then copies
		// whatever remains of the format.
		String msg = SlMsgFormatter.normalizedMessage(THREE_PLACEHOLDERS_LOG_FORMAT, OBJECT_1, OBJECT_2, OBJECT_3);

		assertEquals(msg, THREE_PLACEHOLDERS_AND_THREE_ARGS_MSG);
	}

	@Test
	public void normalizedMessageWithFourPlaceHoldersAndThreeArgsTest() {
		// The fourth placeholder, a "{}", gets no argument and survives in the expected text.
		String msg = SlMsgFormatter.normalizedMessage(FOUR_PLACEHOLDERS_LOG_FORMAT, OBJECT_1, OBJECT_2, OBJECT_3);

		assertEquals(msg, FOUR_PLACEHOLDERS_AND_THREE_ARGS_MSG);
	}

	@Test
	public void normalizedMessageWithFourPlaceHoldersAndFourArgsTest() {
		// Four arguments against a three-placeholder format: the fourth pass finds no placeholder,
		// copies the closing quote itself and returns the end index. The final copy then adds
		// nothing, so the result equals the three-argument message.
		String msg = SlMsgFormatter.normalizedMessage(THREE_PLACEHOLDERS_LOG_FORMAT, OBJECT_1, OBJECT_2, OBJECT_3, OBJECT_4);

		assertEquals(msg, THREE_PLACEHOLDERS_AND_THREE_ARGS_MSG);
	}

}
