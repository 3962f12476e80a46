package io.velradex.onpremise.agents.commons.utils;

/**
 * The result of a computation that may have failed: either a value or the exception it threw.
 */
public final class Try<T> {
    private final T value;
    private final Throwable exception;

    @FunctionalInterface
    public interface CheckedSupplier<T> {
        T get() throws Exception;
    }

    private Try(T value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    /**
     * Runs the supplier; whatever it throws becomes a failure.
     */
    public static <T> Try<T> of(CheckedSupplier<T> supplier) {
        try {
            return success(supplier.get());
        } catch (Throwable e) {
            return failure(e);
        }
    }

    public static <T> Try<T> success(T value) {
        // A null value is a valid success. Only a non-null exception tells failure from success.
        return new Try<>(value, null);
    }

    public static <T> Try<T> failure(Throwable exception) {
        return new Try<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public boolean isFailure() {
        return exception != null;
    }

    /**
     * @throws IllegalStateException wrapping the exception of a failure
     */
    public T get() {
        if (exception != null) {
            // The exception is kept as the cause, so its stack trace is not lost.
            throw new IllegalStateException("get() of a failed Try", exception);
        }
        return value;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return isSuccess() ? "Success(" + value + ")" : "Failure(" + exception + ")";
    }
}
