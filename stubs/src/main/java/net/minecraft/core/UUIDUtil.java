// Stand-in for Minecraft's UUIDUtil (net.minecraft.core): UUID codecs (persistent as a string, network as two longs).
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /**
     * Saves the string form, while Minecraft's CODEC saves an array of four ints.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.comapFlatMap(UUIDUtil::read, UUID::toString);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, uuid) -> buf.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits()),
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {
    }

    private static DataResult<UUID> read(String text) {
        try { return DataResult.success(UUID.fromString(text)); }
        catch (IllegalArgumentException e) { return DataResult.error(() -> "Invalid UUID " + text + ": " + e.getMessage()); }
    }
}
