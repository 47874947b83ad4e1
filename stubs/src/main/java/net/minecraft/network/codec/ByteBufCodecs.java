// Stand-in for Minecraft's ByteBufCodecs (net.minecraft.network.codec): the basic stream codecs the mod composes.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.VarInt;

public interface ByteBufCodecs {
    int MAX_STRING_LENGTH = 32767;

    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);

    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (value.length() > MAX_STRING_LENGTH || bytes.length > MAX_STRING_LENGTH * 3) {
            // The game throws EncoderException here, and DecoderException on reading, rather than
            // IllegalArgumentException.
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + MAX_STRING_LENGTH + ")");
        }
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        int length = VarInt.read(buffer);
        if (length > MAX_STRING_LENGTH * 3 || length < 0 || length > buffer.readableBytes()) {
            throw new IllegalArgumentException("Bad string length " + length);
        }
        String value = buffer.toString(buffer.readerIndex(), length, StandardCharsets.UTF_8);
        buffer.skipBytes(length);
        // The game also rejects a decoded string longer than the limit in characters, which this
        // stub does not check.
        return value;
    });

    /** An NBT tag: type id then payload. */
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((buffer, tag) -> {
        try {
            NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buffer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }, buffer -> {
        try {
            // The stub reads with no size quota, unlike the game's tag codec, which counts bytes
            // against a limit.
            return NbtIo.readAnyTag(new ByteBufInputStream(buffer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    });

    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // The game throws EncoderException and DecoderException on failure, not
        // IllegalStateException.
        return StreamCodec.of(
                (buffer, value) -> TAG.encode(buffer, codec.encodeStart(NbtOps.INSTANCE, value)
                        .getOrThrow(message -> new IllegalStateException("Failed to encode: " + message + " " + value))),
                buffer -> {
                    Tag tag = TAG.decode(buffer);
                    return codec.parse(NbtOps.INSTANCE, tag)
                            .getOrThrow(message -> new IllegalStateException("Failed to decode: " + message + " " + tag));
                });
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buffer, value) -> {
            buffer.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buffer, v));
        }, buffer -> buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty());
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buffer, values) -> {
            VarInt.write(buffer, values.size());
            for (V value : values) {
                codec.encode(buffer, value);
            }
        }, buffer -> {
            int size = VarInt.read(buffer);
            List<V> values = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buffer));
            }
            return values;
        });
    }
}
