package io.velradex.onpremise.agents.ftv.util;

import java.util.function.Function;

/**
 * The result of a step of the agent that may have failed: either a value or what the step threw.
 * Later steps chained with map or flatMap run only after a success; a failure passes through them
 * unchanged, so nothing is thrown to the caller (the application keeps running when the agent fails).
 */
public final class Try<T> {

    @FunctionalInterface
    public interface CheckedSupplier<T> {
        T get() throws Exception;
    }

    private final T value;
    /**
     * Null marks a success, so a success may hold a null value.
     */
    private final Throwable exception;

    private Try(T value, Throwable exception) {
        this.value = value;
        this.exception = exception;
    }

    /**
     * Runs the supplier; whatever it throws, errors included, becomes a failure.
     */
    public static <T> Try<T> of(CheckedSupplier<? extends T> supplier) {
        try {
            return success(supplier.get());
        } catch (Throwable e) {
            return failure(e);
        }
    }

    public static <T> Try<T> success(T value) {
        return new Try<>(value, null);
    }

    public static <T> Try<T> failure(Throwable exception) {
        return new Try<>(null, exception);
    }

    /**
     * Joins the results of two scanning tasks: the first failure wins, otherwise the result is true
     * only when both are true.
     */
    public static Try<Boolean> reduce(Try<Boolean> first, Try<Boolean> second) {
        if (first.isFailure()) {
            return first;
        }
        if (second.isFailure()) {
            return second;
        }
        // A null value counts as false, e.g. success(true) with success(null) gives
        // success(false).
        return success(Boolean.TRUE.equals(first.value) && Boolean.TRUE.equals(second.value));
    }

    public <R> Try<R> map(Function<? super T, ? extends R> mapper) {
        if (isFailure()) {
            // A new Try of the target type that carries the same exception.
            return failure(exception);
        }
        // Goes through of, so an exception thrown by the mapper becomes a failure.
        return of(() -> mapper.apply(value));
    }

    public <R> Try<R> flatMap(Function<? super T, Try<R>> mapper) {
        if (isFailure()) {
            return failure(exception);
        }
        try {
            // A failed Try from the mapper is returned as it is.
            return mapper.apply(value);
        } catch (Throwable e) {
            return failure(e);
        }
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
        if (isFailure()) {
            throw new IllegalStateException("get() of a failed Try", exception);
        }
        return value;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * The innermost cause of the failure (the exception itself when it has no cause); null for a
     * success.
     */
    public Throwable getRootCause() {
        Throwable root = exception;
        // Also stops at an exception whose cause is itself.
        while (root != null && root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    @Override
    public String toString() {
        return isSuccess() ? "Success(" + value + ")" : "Failure(" + exception + ")";
    }
}
