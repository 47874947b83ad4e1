// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization): a value or an error message, with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) {
        public String message() {
            return messageSupplier.get();
        }
    }

    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message, Optional.empty()));
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) {
            return Optional.ofNullable(value);
        }
        onError.accept(error.message());
        return error.partialValue();
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (error != null) {
            throw exceptionSupplier.apply(error.message());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) {
            return success(function.apply(value));
        }
        return new DataResult<>(null, new Error<>(error.messageSupplier(), error.partialValue().map(function)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        if (error == null) {
            return function.apply(value);
        }
        Supplier<String> message = error.messageSupplier();
        // The error's partial value is dropped here, so the function is never applied to it.
        // DataFixerUpper applies it to the partial value and keeps the outcome as the new partial.
        return new DataResult<>(null, new Error<>(message, Optional.empty()));
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }
}
