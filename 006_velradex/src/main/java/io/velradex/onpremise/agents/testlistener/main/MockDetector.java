package io.velradex.onpremise.agents.testlistener.main;

/**
 * Detects if a mocking call was triggered by the user: either a JMockit class redefinition or a call through Mockito.mock.
 */
public class MockDetector {

   private static final String MOCK_METHOD = "mock";
   private static final String JMOCKIT_REDEFINE_METHOD = "redefineClasses";
   private static final String JMOCKIT_REDEFINE_CLASS = "mockit.internal.startup.InstrumentationHolder";

   /**
    * Checks if the current thread's stack contains a method named mock (such as the Mockito.mock method).
    *
    * @return true if the call was made from a mock method, false otherwise
    */
   public static boolean isMockCall() {
      StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();

      return isMockCall(stacktrace);
   }

   /**
    * This method is for internal use,
    * Best to use {@link #isMockCall()}
    * @param stacktrace the frames to inspect
    */
   public static boolean isMockCall(StackTraceElement[] stacktrace) {

      // This matches any frame whose method is named mock, whatever its class, so any user method
      // with that name also counts.
      for (StackTraceElement frame : stacktrace) {
         if (MOCK_METHOD.equals(frame.getMethodName())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Checks if the current thread's stack contains JMockit's redefineClasses method.
    * This method is called in cases of using JMockit inside a test, redefining a class will cause a new class
    * with the same name to create which might change the coverage statistics.
    *
    * @return true if the method was called from JMockit otherwise from other path
    */
   public static boolean isJMockitRedefineCall() {
      // The frames include getStackTrace and this method itself; neither matches, so only the
      // caller's frames affect the result.
      StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();

      return isJMockitRedefineCall(stacktrace);
   }

   /**
    * This method is for internal use,
    * Best to use {@link #isJMockitRedefineCall()}
    * @param stacktrace the frames to inspect
    */
   public static boolean isJMockitRedefineCall(StackTraceElement[] stacktrace) {
      for (StackTraceElement frame : stacktrace) {
         // Both the class and the method must match, so a redefineClasses call from any other
         // class is not counted.
         if (JMOCKIT_REDEFINE_CLASS.equals(frame.getClassName()) && JMOCKIT_REDEFINE_METHOD.equals(frame.getMethodName())) {
            return true;
         }
      }

      return false;
   }
}
