/*
 * Detects two specific failures anywhere in a throwable's cause chain. The first is an
 * SSLProtocolException whose message starts with "Broken pipe". The second is an
 * InvalidAlgorithmParameterException whose message equals a fixed Bouncy Castle text. Each check
 * is a RecursiveExceptionMatcher subclass that supplies a message test and a type test, and the
 * base class walks getCause() until both tests pass on one throwable or the chain ends. The static
 * methods delegate to shared matcher instances that hold no state.
 */
package io.velradex.onpremise.agents.infra.http.client;

import java.security.InvalidAlgorithmParameterException;

import javax.net.ssl.SSLProtocolException;

public class ExceptionMatchers {

    private static final SslBrokenPipeExceptionMatcher BROKEN_PIPE_ERROR_MATCHER = new SslBrokenPipeExceptionMatcher();
    private static final BouncyCastleProviderExceptionMatcher BOUNCY_CASTLE_ERROR_MATCHER = new BouncyCastleProviderExceptionMatcher();

    public static boolean isSslBrokenPipeException(Throwable e) {
        return BROKEN_PIPE_ERROR_MATCHER.execute(e);
    }

    public static boolean isBouncyCastleProviderException(Throwable e) {
        return BOUNCY_CASTLE_ERROR_MATCHER.execute(e);
    }

    public static class BouncyCastleProviderExceptionMatcher extends RecursiveExceptionMatcher {

        public static final String BOUNCY_CASTLE_ERROR_MSG = "parameter object not a ECParameterSpec";

        @Override
        protected boolean matchMessage(Throwable exception) {
            // Exact equality. A null message gives false because equals is called on the constant.
            return BOUNCY_CASTLE_ERROR_MSG.equals(exception.getMessage());
        }

        @Override
        protected boolean matchExceptionType(Throwable exception) {
            return exception instanceof InvalidAlgorithmParameterException;
        }

    }

    public static class SslBrokenPipeExceptionMatcher extends RecursiveExceptionMatcher {

        public static final String SSL_BROKEN_PIPE_ERROR_MSG = "Broken pipe";

        @Override
        protected boolean matchMessage(Throwable exception) {
            String exceptionMessage = exception.getMessage();
            // Prefix match, so a message such as "Broken pipe (Write failed)" also counts. The
            // null check is needed because getMessage may return null.
            boolean result = (exceptionMessage != null) && (exceptionMessage.startsWith(SSL_BROKEN_PIPE_ERROR_MSG));
            return result;
        }

        @Override
        protected boolean matchExceptionType(Throwable exception) {
            return exception instanceof SSLProtocolException;
        }
    }


    static abstract class RecursiveExceptionMatcher {
        /**
         * Checks the throwable itself first, then recurses into its cause. A null argument throws
         * NullPointerException at the first getMessage call.
         */
        public boolean execute(Throwable exception) {
            if (match(exception)) {
                return true;
            }

            Throwable cause = exception.getCause();
            if (cause != null) {
                return execute(cause);
            } else {
                return false;
            }
        }

        protected boolean match(Throwable exception) {
            // Both tests must hold on the same throwable, so a matching message on a different
            // exception type does not count.
            return (matchMessage(exception) && matchExceptionType(exception));
        }

        protected abstract boolean matchMessage(Throwable exception);

        protected abstract boolean matchExceptionType(Throwable exception);
    }
}
