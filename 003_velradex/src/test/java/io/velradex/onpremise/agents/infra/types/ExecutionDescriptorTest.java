/*
 * Exercises ExecutionDescriptor's comparison and expiry rules with TestNG. Plain tests build
 * descriptors through createExecutionDescriptor and change one field to show which fields
 * isStateEqual reads. Data providers feed descriptor pairs to isEquivalent and status and
 * timestamp tuples to isExpired. Every test builds fresh descriptors, so setters in one test never
 * affect another.
 */
package io.velradex.onpremise.agents.infra.types;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor.Status;

@Test
public class ExecutionDescriptorTest {
   
   private static final String TEST_STAGE = "teststage";
   private static final String TEST_GROUP_ID_ONE = "testGroupId-one";
   private static final String TEST_GROUP_ID_TWO = "testGroupId-two";
   private static final String EXECUTION_ID = "12345abcde";
   private static final String OTHER = "other";

   /**
    * Both descriptors made in one test read their build session id from this one instance, so the
    * ids match and the equality cases hold.
    */
   private BuildSessionData BUILD_SESSION_DATA = BuildSessionDataCreator.create();
	
   @Test
   public void isStateEqual_createSameObject_returnsTrue() {
      ExecutionDescriptor execData = createExecutionDescriptor();
      Assert.assertTrue(execData.isStateEqual(execData));
   }

   @Test
   public void isStateEqual_otherObjectWithSameData_returnsTrue() {
      ExecutionDescriptor execData1 = createExecutionDescriptor();
      ExecutionDescriptor execData2 = createExecutionDescriptor();
      Assert.assertTrue(execData1.isStateEqual(execData2));
   }
   
   /**
    * The execution id is not among the compared fields, so changing it keeps the pair state-equal,
    * as the name's returnsTrue says.
    */
   @Test
   public void isStateEqual_otherObjectWithDiffExecId_returnsTrue() {
	   ExecutionDescriptor execData1 = createExecutionDescriptor();
	   ExecutionDescriptor execData2 = createExecutionDescriptor();
	      
	   execData2.setExecutionId(OTHER);
	   Assert.assertTrue(execData1.isStateEqual(execData2));
   }
   
   @Test
   public void isStateEqual_otherObjectWithDiffTestStage_returnsFalse() {
      ExecutionDescriptor execData1 = createExecutionDescriptor();
      ExecutionDescriptor execData2 = createExecutionDescriptor();
      
      execData2.setTestStage(OTHER);
      Assert.assertFalse(execData1.isStateEqual(execData2));
   }
   
   @Test
   public void isStateEqual_otherObjectWithDiffBuildSessionId_returnsFalse() {
      ExecutionDescriptor execData1 = createExecutionDescriptor();
      ExecutionDescriptor execData2 = createExecutionDescriptor();
      
      execData2.setBuildSessionId(OTHER);
      Assert.assertFalse(execData1.isStateEqual(execData2));
   }
   
   /**
    * Both descriptors start as created, so moving one to pendingDelete is the only difference, and
    * that shows status is part of state equality.
    */
   @Test
   public void isStateEqual_otherObjectWithDiffStatus_returnsFalse() {
      ExecutionDescriptor execData1 = createExecutionDescriptor();
      ExecutionDescriptor execData2 = createExecutionDescriptor();
      
      execData2.setStatus(Status.pendingDelete);
      Assert.assertFalse(execData1.isStateEqual(execData2));
   }
   
   @Test
	public void isStateEqual_shouldNOtBeEqualIfTstGroupIdDiffers() {
		ExecutionDescriptor execData1 = createExecutionDescriptor();
		ExecutionDescriptor execData2 = createExecutionDescriptor();

		execData1.setTestGroupId(TEST_GROUP_ID_ONE);
		execData2.setTestGroupId(TEST_GROUP_ID_TWO);
		Assert.assertFalse(execData1.isStateEqual(execData2));
	}
   
   /**
    * Objects.equals treats a null on one side as unequal instead of throwing, so the result is
    * false.
    */
   @Test
	public void isStateEqual_shouldNOtBeEqualIfOneTestGroupIdIsNull() {
		ExecutionDescriptor execData1 = createExecutionDescriptor();
		ExecutionDescriptor execData2 = createExecutionDescriptor();

		execData1.setTestGroupId(TEST_GROUP_ID_ONE);
		execData2.setTestGroupId(null);
		Assert.assertFalse(execData1.isStateEqual(execData2));
	}
   
   /**
    * createExecutionDescriptor already leaves testGroupId null; setting it here makes the two-null
    * case explicit.
    */
   @Test
	public void isStateEqual_shouldBeEqualIfBothTestGroupIdAreNull() {
		ExecutionDescriptor execData1 = createExecutionDescriptor();
		ExecutionDescriptor execData2 = createExecutionDescriptor();

		execData1.setTestGroupId(null);
		execData2.setTestGroupId(null);
		Assert.assertTrue(execData1.isStateEqual(execData2));
	}
   
   @Test
	public void isStateEqual_shouldBeEqualIfBothTestGroupIdAreSame() {
		ExecutionDescriptor execData1 = createExecutionDescriptor();
		ExecutionDescriptor execData2 = createExecutionDescriptor();

		execData1.setTestGroupId(TEST_GROUP_ID_ONE);
		execData2.setTestGroupId(TEST_GROUP_ID_ONE);		
		Assert.assertTrue(execData1.isStateEqual(execData2));
	}
   
   /**
    * Each row from equivalentExecutionsProvider arrives as these two arguments, in row order.
    */
   @Test(dataProvider = "equivalentExecutionsProvider")
   public void isEquivalent(		   
		   ExecutionDescriptor executionDescriptor01,		   
		   ExecutionDescriptor executionDescriptor02
) {
		Assert.assertTrue(executionDescriptor01.isEquivalent(executionDescriptor02));
	}

   @Test(dataProvider = "nonEquivalentExecutionsProvider")
   public void isNotEquivalent(
		   ExecutionDescriptor executionDescriptor01,
		   ExecutionDescriptor executionDescriptor02
   ) {
	   Assert.assertFalse(executionDescriptor01.isEquivalent(executionDescriptor02));
   }

   /**
    * Status and timestampDelete are set on a fresh descriptor, while the current time and delay go
    * straight into isExpired.
    */
   @Test(dataProvider = "isExpiredProvider")
   public void isExpiredTest(
		   Status status,
		   Long timestampDelete,
		   long currentTimestampMs,
		   long expirationDelayMs,
		   boolean expectedResult
   ) {
	   ExecutionDescriptor executionDescriptor = createExecutionDescriptor();
	   executionDescriptor.setStatus(status);
	   executionDescriptor.setTimestampDelete(timestampDelete);

	   Assert.assertEquals(executionDescriptor.isExpired(currentTimestampMs, expirationDelayMs), expectedResult);
   }

   @DataProvider
	public static Object[][] equivalentExecutionsProvider() {		
		return new Object[][] {
				{
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId"),
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId")
				},
				{
						createExecutionDescriptorWith("BUILD-SESSION-ID", "testStage", "executionId", "testGroupId"),
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId")
				},
				{
						createExecutionDescriptorWith("build-Session-id", "TESTSTAGE", "executionId", "testGroupId"),
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId")
				},
				{
						createExecutionDescriptorWith("build-Session-id", "testStage", "some-executionId", "testGroupId"),
						createExecutionDescriptorWith("build-Session-id", "testStage", "different-executionId", "testGroupId")
				},
				{
						createExecutionDescriptorWith("build-Session-id", "testStage", "some-executionId", null),
						createExecutionDescriptorWith("build-Session-id", "testStage", "different-executionId", null)
				},
		};
   }

	@DataProvider
	public static Object[][] nonEquivalentExecutionsProvider() {		
		return new Object[][] {
				{
						createExecutionDescriptorWith("build-Session-id-ONE", "testStage", "executionId", "testGroupId"),
						createExecutionDescriptorWith("build-Session-id-TWO", "testStage", "executionId", "testGroupId")
				},
				{
						createExecutionDescriptorWith("BUILD-SESSION-ID", "testStage-ONE", "executionId", "testGroupId"),
						createExecutionDescriptorWith("build-Session-id", "testStage-TWO", "executionId", "testGroupId")
				},
				{
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId-ONE"),
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId-TWO")
				},
				{
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", "testGroupId-ONE"),
						createExecutionDescriptorWith("build-Session-id", "testStage", "executionId", null)
				},
		};
	}
   
	@DataProvider
	public static Object[][] isExpiredProvider() {
		return new Object[][] {
				{
						Status.created,
						null,
						0,
						0,
						false
				},
				{
						Status.pendingDelete,
						null,
						0,
						0,
						false
				},
				{
						Status.deleting,
						null,
						0,
						0,
						false
				},
				{
						Status.ended,
						null,
						0,
						0,
						false
				},
				{
						Status.ended,
						10l,
						20,
						10,
						false
				},
				{
						Status.ended,
						10l,
						21,
						10,
						true
				},
		};
	}

   /**
    * Leaves testGroupId null and status at its created default, so each test changes only the
    * field it is checking.
    */
   private ExecutionDescriptor createExecutionDescriptor() {
	   ExecutionDescriptor descriptor = new ExecutionDescriptor();
	   descriptor.setBuildSessionId(BUILD_SESSION_DATA.getBuildSessionId());
      descriptor.setTestStage(TEST_STAGE);
      descriptor.setExecutionId(EXECUTION_ID);
      return descriptor;
   }

	/**
	 * Static because TestNG data providers here are static methods. Status stays at created, which
	 * isEquivalent ignores anyway.
	 */
	private static ExecutionDescriptor createExecutionDescriptorWith(
			String buildSessionId,
			String testStage,
			String executionId,
			String testGroupId
	) {
		ExecutionDescriptor descriptor = new ExecutionDescriptor();
		descriptor.setBuildSessionId(buildSessionId);
		descriptor.setTestStage(testStage);
		descriptor.setExecutionId(executionId);
		descriptor.setTestGroupId(testGroupId);
		return descriptor;
	}
}
