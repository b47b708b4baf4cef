// Stand-in for Minecraft's NbtIo (net.minecraft.nbt): reads and writes a CompoundTag in the binary NBT format (optionally gzipped).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream in, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))), accounter);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        write(tag, data);
        data.close();
    }

    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        writeValue(tag, out);
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundTag) readValue(type, in, accounter);
    }

    private static void writeValue(Object value, DataOutput out) throws IOException {
        switch (value) {
            case CompoundTag c -> {
                for (Map.Entry<String, Object> e : c.entries().entrySet()) {
                    out.writeByte(CompoundTag.typeOf(e.getValue()));
                    out.writeUTF(e.getKey());
                    writeValue(e.getValue(), out);
                }
                out.writeByte(Tag.TAG_END);
            }
            case Byte b -> out.writeByte(b);
            case Short s -> out.writeShort(s);
            case Integer i -> out.writeInt(i);
            case Long l -> out.writeLong(l);
            case Float f -> out.writeFloat(f);
            case Double d -> out.writeDouble(d);
            case String s -> out.writeUTF(s);
            case byte[] a -> { out.writeInt(a.length); out.write(a); }
            case int[] a -> { out.writeInt(a.length); for (int v : a) out.writeInt(v); }
            case long[] a -> { out.writeInt(a.length); for (long v : a) out.writeLong(v); }
            default -> throw new IOException("Cannot write NBT value " + value);
        }
    }

    private static Object readValue(byte type, DataInput in, NbtAccounter accounter) throws IOException {
        return switch (type) {
            // This stub puts no limit on nesting depth, while Minecraft's reader, through its
            // NbtAccounter, stops past 512 levels.
            case Tag.TAG_COMPOUND -> {
                Map<String, Object> values = new LinkedHashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    accounter.accountBytes(36L + 2L * key.length());
                    values.put(key, readValue(t, in, accounter));
                }
                yield new CompoundTag(values);
            }
            case Tag.TAG_BYTE -> { accounter.accountBytes(9); yield in.readByte(); }
            case Tag.TAG_SHORT -> { accounter.accountBytes(10); yield in.readShort(); }
            case Tag.TAG_INT -> { accounter.accountBytes(12); yield in.readInt(); }
            case Tag.TAG_LONG -> { accounter.accountBytes(16); yield in.readLong(); }
            case Tag.TAG_FLOAT -> { accounter.accountBytes(12); yield in.readFloat(); }
            case Tag.TAG_DOUBLE -> { accounter.accountBytes(16); yield in.readDouble(); }
            case Tag.TAG_STRING -> { String s = in.readUTF(); accounter.accountBytes(36L + 2L * s.length()); yield s; }
            case Tag.TAG_BYTE_ARRAY -> { byte[] a = new byte[in.readInt()]; accounter.accountBytes(24L + a.length); in.readFully(a); yield a; }
            case Tag.TAG_INT_ARRAY -> { int[] a = new int[in.readInt()]; accounter.accountBytes(24L + 4L * a.length); for (int i = 0; i < a.length; i++) a[i] = in.readInt(); yield a; }
            case Tag.TAG_LONG_ARRAY -> { long[] a = new long[in.readInt()]; accounter.accountBytes(24L + 8L * a.length); for (int i = 0; i < a.length; i++) a[i] = in.readLong(); yield a; }
            // Type 9, the list tag that Minecraft reads as a ListTag, reaches this branch and
            // throws, as does any other id not listed above.
            default -> throw new IOException("Unsupported NBT tag type " + type);
        };
    }
}
