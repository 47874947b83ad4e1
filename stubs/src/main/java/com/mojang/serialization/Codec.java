// Stand-in for DataFixerUpper's Codec (com.mojang.serialization): encodes a value into any DynamicOps format and parses it back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, String value) {
            return ops.createString(value);
        }
    };

    Codec<Integer> INT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Integer value) {
            return ops.createInt(value);
        }
    };

    Codec<Float> FLOAT = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::floatValue);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Float value) {
            return ops.createFloat(value);
        }
    };

    Codec<Boolean> BOOL = new PrimitiveCodec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input);
        }

        @Override
        public <T> T write(DynamicOps<T> ops, Boolean value) {
            return ops.createBoolean(value);
        }
    };

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.optionalField(name, this);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> encoded = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> result = element.encodeStart(ops, value);
                    if (result.isError()) {
                        // Encoding stops at the first failing element and keeps no partial list.
                        // DataFixerUpper's list codec carries on and returns the elements that did
                        // encode as a partial result.
                        return DataResult.error(() -> "Failed to encode list element: " + result.error().get().message());
                    }
                    encoded.add(result.result().orElse(ops.empty()));
                }
                return DataResult.success(ops.createList(encoded.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    for (Iterator<T> it = stream.iterator(); it.hasNext(); ) {
                        DataResult<A> result = element.parse(ops, it.next());
                        if (result.isError()) {
                            // Parsing likewise ends at the first failing element with no partial
                            // value, whereas DataFixerUpper keeps the elements that parsed.
                            return DataResult.error(() -> "Failed to parse list element: " + result.error().get().message());
                        }
                        values.add(result.result().orElse(null));
                    }
                    return DataResult.success(values);
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(value -> DataResult.success(to.apply(value)), from);
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return base.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return base.parse(ops, input).flatMap(value -> {
                    try {
                        return to.apply(value).map(s -> (S) s);
                    } catch (RuntimeException e) {
                        return DataResult.error(() -> "Cannot convert " + value + ": " + e.getMessage());
                    }
                });
            }
        };
    }

    /** A codec of a single value written directly by the ops. */
    interface PrimitiveCodec<A> extends Codec<A> {
        <T> T write(DynamicOps<T> ops, A value);

        @Override
        default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
            return DataResult.success(write(ops, input));
        }
    }
}
