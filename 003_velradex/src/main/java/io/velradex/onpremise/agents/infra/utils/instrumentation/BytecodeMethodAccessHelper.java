package io.velradex.onpremise.agents.infra.utils.instrumentation;

import lombok.experimental.UtilityClass;

/**
 * Provides helper methods to identify method's attributes from bytecode.
 */
@UtilityClass
public class BytecodeMethodAccessHelper {

	
	  /**
	   * Is this method private?
	   * @return true if this method is private false otherwise
	   */
	  public static boolean isPrivate(int access) {
		  // The masks are the JVM class-file access flags (ACC_PRIVATE etc.), the same values ASM
		  // exposes in Opcodes; each check tests one bit, so any other flags set in access do not
		  // affect the result.
		  return (access & 0x0002) == 0x0002;
	  }

	  /**
	   * Is this method protected?
	   * @return true if this method is protected false otherwise
	   */
	  public static boolean isProtected(int access) {
		  return (access & 0x0004) == 0x0004;
	  }

	  /**
	   * Is this method public?
	   * @return true if this method is public false otherwise
	   */
	  public static boolean isPublic(int access) {
		  return (access & 0x0001) == 0x0001;
	  }
  
	  /**
	   * Is this method static?
	   * @return true if this method is static false otherwise
	   */
	  public static boolean isStatic(int access) {
		  return (access & 0x0008) == 0x0008;
	  }

	  /**
	   * Is this method synchronized?
	   * @return true if this method is synchronized false otherwise
	   */
	  public static boolean isSynchronized(int access) {
	    // In the JVM spec 0x0020 is ACC_SYNCHRONIZED for methods but ACC_SUPER for classes, so
	    // pass only method access flags here.
	    return (access & 0x0020) == 0x0020;
	  }

	  /**
	   * Is this method final?
	   * @return true if this method is final false otherwise
	   */
	public static boolean isFinal(int access) {
		return (access & 0x0010) == 0x0010;
	}

	  /**
	   * Is this method native?
	   * @return true if this method is native false otherwise
	   */
	public static boolean isNative(int access) {
		return (access & 0x0100) == 0x0100;
	}

	  /**
	   * Is this method a bridge?
	   * @return true if this method is a bridge false otherwise
	   */
	public static boolean isBridge(int access) {
		// 0x0040 and 0x0080 mean bridge and varargs only on methods; on fields the same bits are
		// volatile and transient.
		return (access & 0x0040) == 0x0040;
	}
	  /**
	   * Is this method varargs?
	   * @return true if this method is varargs false otherwise
	   */
	public static boolean isVarargs(int access) {
		return (access & 0x0080) == 0x0080;
	}
	  /**
	   * Is this method strict?
	   * @return true if this method is strict false otherwise
	   */
	public static boolean isStrict(int access) {
		return (access & 0x0800) == 0x0800;
	}
	  /**
	   * Is this method abstract?
	   * @return true if this method is abstract false otherwise
	   */
	public static boolean isAbstract(int access) {
		return (access & 0x0400) == 0x0400;
	}
	  /**
	   * Is this method synthetic?
	   * @return true if this method is synthetic false otherwise
	   */
	public static boolean isSynthetic(int access) {
		// Synthetic marks compiler-generated members that have no counterpart in source.
		return (access & 0x1000) == 0x1000;
	}


}
