// Stand-in host: plays the part of Minecraft's FriendlyByteBuf for GlobalShop; not Minecraft's code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * A netty buffer (every ByteBuf member is handed on to the wrapped one) with the game's
 * encodings: var-ints, length-limited UTF-8 strings, UUIDs, enums, NBT, item stacks, components.
 */
public class FriendlyByteBuf extends ByteBuf {
    /** Longest string readUtf() / writeUtf(String) accept, in chars. */
    public static final int MAX_STRING_LENGTH = 32767;
    /** Longest component JSON, in chars. */
    private static final int MAX_COMPONENT_LENGTH = 262144;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** Thrown when a value cannot be written (e.g. a string over its limit). */
    public static class EncoderException extends RuntimeException {
        public EncoderException(String message) {
            super(message);
        }

        public EncoderException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** Thrown when the bytes read are not a valid value (e.g. a string over its limit). */
    public static class DecoderException extends RuntimeException {
        public DecoderException(String message) {
            super(message);
        }

        public DecoderException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    // --- var-ints ---------------------------------------------------------------------------

    /** writeVarInt: 7 bits per byte, low bits first, high bit set on all but the last. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt: at most 5 bytes. */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 127) << shift;
            shift += 7;
            // The limit is the same as the game's: five bytes are accepted, and the sixth raises
            // shift to 42 and is rejected. The game throws a plain RuntimeException with this
            // message, while this stub throws its own DecoderException.
            if (shift > 35) {
                throw new DecoderException("VarInt too big");
            }
        } while ((b & 128) == 128);
        return value;
    }

    /** writeVarLong. */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & -128L) != 0L) {
            writeByte((int) (value & 127L) | 128);
            value >>>= 7;
        }
        writeByte((int) value);
        return this;
    }

    /** readVarLong: at most 10 bytes. */
    public long m_130258_() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
            // Ten bytes are accepted, and the eleventh raises shift to 77 and is rejected. The
            // game throws a plain RuntimeException here, while this stub throws its
            // DecoderException.
            if (shift > 70) {
                throw new DecoderException("VarLong too big");
            }
        } while ((b & 128) == 128);
        return value;
    }

    // --- strings ----------------------------------------------------------------------------

    /** writeUtf with the default limit of 32767 chars. */
    public FriendlyByteBuf m_130070_(String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    /**
     * writeUtf: var-int byte length, then UTF-8. More than {@code maxLength} chars, or more than
     * three bytes per allowed char, throws EncoderException.
     */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new EncoderException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int maxBytes = maxEncodedLength(maxLength);
        if (bytes.length > maxBytes) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxBytes + ")");
        }
        m_130130_(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /** readUtf with the default limit of 32767 chars. */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf: a string of at most {@code maxLength} chars, else DecoderException. */
    public String m_130136_(int maxLength) {
        int maxBytes = maxEncodedLength(maxLength);
        int length = m_130242_();
        if (length > maxBytes) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > readableBytes()) {
            throw new DecoderException("The string claims " + length + " bytes but only " + readableBytes() + " remain");
        }
        String text = toString(readerIndex(), length, StandardCharsets.UTF_8);
        readerIndex(readerIndex() + length);
        if (text.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed ("
                    + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    private static int maxEncodedLength(int maxLength) {
        return maxLength * 3;
    }

    // --- UUIDs, enums -----------------------------------------------------------------------

    /** writeUUID: most then least significant bits. */
    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID. */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeEnum: the ordinal as a var-int. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum: the constant with the var-int ordinal; an unknown ordinal throws DecoderException. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] constants = type.getEnumConstants();
        // The game indexes the constants array directly, so an out-of-range ordinal fails there
        // with ArrayIndexOutOfBoundsException. This stub checks the range first and throws
        // DecoderException.
        if (ordinal < 0 || ordinal >= constants.length) {
            throw new DecoderException("No " + type.getSimpleName() + " with ordinal " + ordinal);
        }
        return constants[ordinal];
    }

    // --- NBT, item stacks, components -------------------------------------------------------

    /** Writes a compound in NBT binary form; null is a single 0 byte. */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        if (tag == null) {
            writeByte(0);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(this));
        } catch (IOException e) {
            throw new EncoderException("Failed to write NBT: " + e.getMessage(), e);
        }
        return this;
    }

    /** Reads what {@link #writeNbt} wrote (null for the 0 byte). */
    @Nullable
    public CompoundTag readNbt() {
        int start = readerIndex();
        if (readByte() == 0) {
            return null;
        }
        readerIndex(start);
        try {
            // The game reads network NBT through an accounter with a size limit and fails when the
            // data is too large. This stub passes no limit, so a compound of any size is read.
            return NbtIo.read(new ByteBufInputStream(this));
        } catch (IOException e) {
            throw new DecoderException("Failed to read NBT: " + e.getMessage(), e);
        }
    }

    /** writeItem: present flag, then var-int item id, count as a byte and the tag (NBT). */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            writeBoolean(false);
            return this;
        }
        writeBoolean(true);
        m_130130_(items().getID(stack.m_41720_()));
        writeByte(stack.m_41613_());
        // The game writes a tag here only for items that can take damage or that ask to override
        // multiplayer NBT, and otherwise writes null. This stub writes every stack's own tag, so
        // it may put more bytes on the wire than the game does for the same stack.
        writeNbt(stack.m_41783_());
        return this;
    }

    /** readItem: what writeItem wrote; an unknown item id reads as air (an empty stack). */
    public ItemStack m_130267_() {
        if (!readBoolean()) {
            return ItemStack.f_41583_;
        }
        Item item = items().getValue(m_130242_());
        int count = readByte();
        ItemStack stack = new ItemStack(item == null ? Items.f_41852_ : item, count);
        stack.setTag(readNbt());
        return stack;
    }

    private static ForgeRegistry<Item> items() {
        return (ForgeRegistry<Item>) ForgeRegistries.ITEMS;
    }

    /** writeComponent: the component's JSON as a string. */
    public FriendlyByteBuf m_130083_(Component component) {
        return m_130072_(Component.Serializer.m_130703_(component), MAX_COMPONENT_LENGTH);
    }

    /** readComponent. */
    public Component m_130238_() {
        Component component = Component.Serializer.m_130701_(m_130136_(MAX_COMPONENT_LENGTH));
        if (component == null) {
            throw new DecoderException("Component JSON was null");
        }
        return component;
    }

    // --- ByteBuf, handed on to the wrapped buffer ---------------------------------------------

    @Override public int refCnt() { return source.refCnt(); }
    @Override public boolean release() { return source.release(); }
    @Override public boolean release(int a0) { return source.release(a0); }
    @Override public int capacity() { return source.capacity(); }
    @Override public ByteBuf capacity(int a0) { return source.capacity(a0); }
    @Override public int maxCapacity() { return source.maxCapacity(); }
    @Override public ByteBufAllocator alloc() { return source.alloc(); }
    @Override public ByteOrder order() { return source.order(); }
    @Override public ByteBuf order(ByteOrder a0) { return source.order(a0); }
    @Override public ByteBuf unwrap() { return source.unwrap(); }
    @Override public boolean isDirect() { return source.isDirect(); }
    @Override public boolean isReadOnly() { return source.isReadOnly(); }
    @Override public ByteBuf asReadOnly() { return source.asReadOnly(); }
    @Override public int readerIndex() { return source.readerIndex(); }
    @Override public ByteBuf readerIndex(int a0) { return source.readerIndex(a0); }
    @Override public int writerIndex() { return source.writerIndex(); }
    @Override public ByteBuf writerIndex(int a0) { return source.writerIndex(a0); }
    @Override public ByteBuf setIndex(int a0, int a1) { return source.setIndex(a0, a1); }
    @Override public int readableBytes() { return source.readableBytes(); }
    @Override public int writableBytes() { return source.writableBytes(); }
    @Override public int maxWritableBytes() { return source.maxWritableBytes(); }
    @Override public boolean isReadable() { return source.isReadable(); }
    @Override public boolean isReadable(int a0) { return source.isReadable(a0); }
    @Override public boolean isWritable() { return source.isWritable(); }
    @Override public boolean isWritable(int a0) { return source.isWritable(a0); }
    @Override public ByteBuf clear() { return source.clear(); }
    @Override public ByteBuf markReaderIndex() { return source.markReaderIndex(); }
    @Override public ByteBuf resetReaderIndex() { return source.resetReaderIndex(); }
    @Override public ByteBuf markWriterIndex() { return source.markWriterIndex(); }
    @Override public ByteBuf resetWriterIndex() { return source.resetWriterIndex(); }
    @Override public ByteBuf discardReadBytes() { return source.discardReadBytes(); }
    @Override public ByteBuf discardSomeReadBytes() { return source.discardSomeReadBytes(); }
    @Override public ByteBuf ensureWritable(int a0) { return source.ensureWritable(a0); }
    @Override public int ensureWritable(int a0, boolean a1) { return source.ensureWritable(a0, a1); }
    @Override public boolean getBoolean(int a0) { return source.getBoolean(a0); }
    @Override public byte getByte(int a0) { return source.getByte(a0); }
    @Override public short getUnsignedByte(int a0) { return source.getUnsignedByte(a0); }
    @Override public short getShort(int a0) { return source.getShort(a0); }
    @Override public short getShortLE(int a0) { return source.getShortLE(a0); }
    @Override public int getUnsignedShort(int a0) { return source.getUnsignedShort(a0); }
    @Override public int getUnsignedShortLE(int a0) { return source.getUnsignedShortLE(a0); }
    @Override public int getMedium(int a0) { return source.getMedium(a0); }
    @Override public int getMediumLE(int a0) { return source.getMediumLE(a0); }
    @Override public int getUnsignedMedium(int a0) { return source.getUnsignedMedium(a0); }
    @Override public int getUnsignedMediumLE(int a0) { return source.getUnsignedMediumLE(a0); }
    @Override public int getInt(int a0) { return source.getInt(a0); }
    @Override public int getIntLE(int a0) { return source.getIntLE(a0); }
    @Override public long getUnsignedInt(int a0) { return source.getUnsignedInt(a0); }
    @Override public long getUnsignedIntLE(int a0) { return source.getUnsignedIntLE(a0); }
    @Override public long getLong(int a0) { return source.getLong(a0); }
    @Override public long getLongLE(int a0) { return source.getLongLE(a0); }
    @Override public char getChar(int a0) { return source.getChar(a0); }
    @Override public float getFloat(int a0) { return source.getFloat(a0); }
    @Override public double getDouble(int a0) { return source.getDouble(a0); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1) { return source.getBytes(a0, a1); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2) { return source.getBytes(a0, a1, a2); }
    @Override public ByteBuf getBytes(int a0, ByteBuf a1, int a2, int a3) { return source.getBytes(a0, a1, a2, a3); }
    @Override public ByteBuf getBytes(int a0, byte[] a1) { return source.getBytes(a0, a1); }
    @Override public ByteBuf getBytes(int a0, byte[] a1, int a2, int a3) { return source.getBytes(a0, a1, a2, a3); }
    @Override public ByteBuf getBytes(int a0, ByteBuffer a1) { return source.getBytes(a0, a1); }
    @Override public ByteBuf getBytes(int a0, OutputStream a1, int a2) throws IOException { return source.getBytes(a0, a1, a2); }
    @Override public int getBytes(int a0, GatheringByteChannel a1, int a2) throws IOException { return source.getBytes(a0, a1, a2); }
    @Override public int getBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.getBytes(a0, a1, a2, a3); }
    @Override public CharSequence getCharSequence(int a0, int a1, Charset a2) { return source.getCharSequence(a0, a1, a2); }
    @Override public ByteBuf setBoolean(int a0, boolean a1) { return source.setBoolean(a0, a1); }
    @Override public ByteBuf setByte(int a0, int a1) { return source.setByte(a0, a1); }
    @Override public ByteBuf setShort(int a0, int a1) { return source.setShort(a0, a1); }
    @Override public ByteBuf setShortLE(int a0, int a1) { return source.setShortLE(a0, a1); }
    @Override public ByteBuf setMedium(int a0, int a1) { return source.setMedium(a0, a1); }
    @Override public ByteBuf setMediumLE(int a0, int a1) { return source.setMediumLE(a0, a1); }
    @Override public ByteBuf setInt(int a0, int a1) { return source.setInt(a0, a1); }
    @Override public ByteBuf setIntLE(int a0, int a1) { return source.setIntLE(a0, a1); }
    @Override public ByteBuf setLong(int a0, long a1) { return source.setLong(a0, a1); }
    @Override public ByteBuf setLongLE(int a0, long a1) { return source.setLongLE(a0, a1); }
    @Override public ByteBuf setChar(int a0, int a1) { return source.setChar(a0, a1); }
    @Override public ByteBuf setFloat(int a0, float a1) { return source.setFloat(a0, a1); }
    @Override public ByteBuf setDouble(int a0, double a1) { return source.setDouble(a0, a1); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1) { return source.setBytes(a0, a1); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2) { return source.setBytes(a0, a1, a2); }
    @Override public ByteBuf setBytes(int a0, ByteBuf a1, int a2, int a3) { return source.setBytes(a0, a1, a2, a3); }
    @Override public ByteBuf setBytes(int a0, byte[] a1) { return source.setBytes(a0, a1); }
    @Override public ByteBuf setBytes(int a0, byte[] a1, int a2, int a3) { return source.setBytes(a0, a1, a2, a3); }
    @Override public ByteBuf setBytes(int a0, ByteBuffer a1) { return source.setBytes(a0, a1); }
    @Override public int setBytes(int a0, InputStream a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, ScatteringByteChannel a1, int a2) throws IOException { return source.setBytes(a0, a1, a2); }
    @Override public int setBytes(int a0, FileChannel a1, long a2, int a3) throws IOException { return source.setBytes(a0, a1, a2, a3); }
    @Override public ByteBuf setZero(int a0, int a1) { return source.setZero(a0, a1); }
    @Override public int setCharSequence(int a0, CharSequence a1, Charset a2) { return source.setCharSequence(a0, a1, a2); }
    @Override public boolean readBoolean() { return source.readBoolean(); }
    @Override public byte readByte() { return source.readByte(); }
    @Override public short readUnsignedByte() { return source.readUnsignedByte(); }
    @Override public short readShort() { return source.readShort(); }
    @Override public short readShortLE() { return source.readShortLE(); }
    @Override public int readUnsignedShort() { return source.readUnsignedShort(); }
    @Override public int readUnsignedShortLE() { return source.readUnsignedShortLE(); }
    @Override public int readMedium() { return source.readMedium(); }
    @Override public int readMediumLE() { return source.readMediumLE(); }
    @Override public int readUnsignedMedium() { return source.readUnsignedMedium(); }
    @Override public int readUnsignedMediumLE() { return source.readUnsignedMediumLE(); }
    @Override public int readInt() { return source.readInt(); }
    @Override public int readIntLE() { return source.readIntLE(); }
    @Override public long readUnsignedInt() { return source.readUnsignedInt(); }
    @Override public long readUnsignedIntLE() { return source.readUnsignedIntLE(); }
    @Override public long readLong() { return source.readLong(); }
    @Override public long readLongLE() { return source.readLongLE(); }
    @Override public char readChar() { return source.readChar(); }
    @Override public float readFloat() { return source.readFloat(); }
    @Override public double readDouble() { return source.readDouble(); }
    @Override public ByteBuf readBytes(int a0) { return source.readBytes(a0); }
    @Override public ByteBuf readSlice(int a0) { return source.readSlice(a0); }
    @Override public ByteBuf readRetainedSlice(int a0) { return source.readRetainedSlice(a0); }
    @Override public ByteBuf readBytes(ByteBuf a0) { return source.readBytes(a0); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1) { return source.readBytes(a0, a1); }
    @Override public ByteBuf readBytes(ByteBuf a0, int a1, int a2) { return source.readBytes(a0, a1, a2); }
    @Override public ByteBuf readBytes(byte[] a0) { return source.readBytes(a0); }
    @Override public ByteBuf readBytes(byte[] a0, int a1, int a2) { return source.readBytes(a0, a1, a2); }
    @Override public ByteBuf readBytes(ByteBuffer a0) { return source.readBytes(a0); }
    @Override public ByteBuf readBytes(OutputStream a0, int a1) throws IOException { return source.readBytes(a0, a1); }
    @Override public int readBytes(GatheringByteChannel a0, int a1) throws IOException { return source.readBytes(a0, a1); }
    @Override public CharSequence readCharSequence(int a0, Charset a1) { return source.readCharSequence(a0, a1); }
    @Override public int readBytes(FileChannel a0, long a1, int a2) throws IOException { return source.readBytes(a0, a1, a2); }
    @Override public ByteBuf skipBytes(int a0) { return source.skipBytes(a0); }
    @Override public ByteBuf writeBoolean(boolean a0) { return source.writeBoolean(a0); }
    @Override public ByteBuf writeByte(int a0) { return source.writeByte(a0); }
    @Override public ByteBuf writeShort(int a0) { return source.writeShort(a0); }
    @Override public ByteBuf writeShortLE(int a0) { return source.writeShortLE(a0); }
    @Override public ByteBuf writeMedium(int a0) { return source.writeMedium(a0); }
    @Override public ByteBuf writeMediumLE(int a0) { return source.writeMediumLE(a0); }
    @Override public ByteBuf writeInt(int a0) { return source.writeInt(a0); }
    @Override public ByteBuf writeIntLE(int a0) { return source.writeIntLE(a0); }
    @Override public ByteBuf writeLong(long a0) { return source.writeLong(a0); }
    @Override public ByteBuf writeLongLE(long a0) { return source.writeLongLE(a0); }
    @Override public ByteBuf writeChar(int a0) { return source.writeChar(a0); }
    @Override public ByteBuf writeFloat(float a0) { return source.writeFloat(a0); }
    @Override public ByteBuf writeDouble(double a0) { return source.writeDouble(a0); }
    @Override public ByteBuf writeBytes(ByteBuf a0) { return source.writeBytes(a0); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1) { return source.writeBytes(a0, a1); }
    @Override public ByteBuf writeBytes(ByteBuf a0, int a1, int a2) { return source.writeBytes(a0, a1, a2); }
    @Override public ByteBuf writeBytes(byte[] a0) { return source.writeBytes(a0); }
    @Override public ByteBuf writeBytes(byte[] a0, int a1, int a2) { return source.writeBytes(a0, a1, a2); }
    @Override public ByteBuf writeBytes(ByteBuffer a0) { return source.writeBytes(a0); }
    @Override public int writeBytes(InputStream a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(ScatteringByteChannel a0, int a1) throws IOException { return source.writeBytes(a0, a1); }
    @Override public int writeBytes(FileChannel a0, long a1, int a2) throws IOException { return source.writeBytes(a0, a1, a2); }
    @Override public ByteBuf writeZero(int a0) { return source.writeZero(a0); }
    @Override public int writeCharSequence(CharSequence a0, Charset a1) { return source.writeCharSequence(a0, a1); }
    @Override public int indexOf(int a0, int a1, byte a2) { return source.indexOf(a0, a1, a2); }
    @Override public int bytesBefore(byte a0) { return source.bytesBefore(a0); }
    @Override public int bytesBefore(int a0, byte a1) { return source.bytesBefore(a0, a1); }
    @Override public int bytesBefore(int a0, int a1, byte a2) { return source.bytesBefore(a0, a1, a2); }
    @Override public int forEachByte(io.netty.util.ByteProcessor a0) { return source.forEachByte(a0); }
    @Override public int forEachByte(int a0, int a1, io.netty.util.ByteProcessor a2) { return source.forEachByte(a0, a1, a2); }
    @Override public int forEachByteDesc(io.netty.util.ByteProcessor a0) { return source.forEachByteDesc(a0); }
    @Override public int forEachByteDesc(int a0, int a1, io.netty.util.ByteProcessor a2) { return source.forEachByteDesc(a0, a1, a2); }
    @Override public ByteBuf copy() { return source.copy(); }
    @Override public ByteBuf copy(int a0, int a1) { return source.copy(a0, a1); }
    @Override public ByteBuf slice() { return source.slice(); }
    @Override public ByteBuf retainedSlice() { return source.retainedSlice(); }
    @Override public ByteBuf slice(int a0, int a1) { return source.slice(a0, a1); }
    @Override public ByteBuf retainedSlice(int a0, int a1) { return source.retainedSlice(a0, a1); }
    @Override public ByteBuf duplicate() { return source.duplicate(); }
    @Override public ByteBuf retainedDuplicate() { return source.retainedDuplicate(); }
    @Override public int nioBufferCount() { return source.nioBufferCount(); }
    @Override public ByteBuffer nioBuffer() { return source.nioBuffer(); }
    @Override public ByteBuffer nioBuffer(int a0, int a1) { return source.nioBuffer(a0, a1); }
    @Override public ByteBuffer internalNioBuffer(int a0, int a1) { return source.internalNioBuffer(a0, a1); }
    @Override public ByteBuffer[] nioBuffers() { return source.nioBuffers(); }
    @Override public ByteBuffer[] nioBuffers(int a0, int a1) { return source.nioBuffers(a0, a1); }
    @Override public boolean hasArray() { return source.hasArray(); }
    @Override public byte[] array() { return source.array(); }
    @Override public int arrayOffset() { return source.arrayOffset(); }
    @Override public boolean hasMemoryAddress() { return source.hasMemoryAddress(); }
    @Override public long memoryAddress() { return source.memoryAddress(); }
    @Override public String toString(Charset a0) { return source.toString(a0); }
    @Override public String toString(int a0, int a1, Charset a2) { return source.toString(a0, a1, a2); }
    @Override public int hashCode() { return source.hashCode(); }
    @Override public boolean equals(Object a0) { return source.equals(a0); }
    @Override public int compareTo(ByteBuf a0) { return source.compareTo(a0); }
    @Override public String toString() { return source.toString(); }
    @Override public ByteBuf retain(int a0) { return source.retain(a0); }
    @Override public ByteBuf retain() { return source.retain(); }
    @Override public ByteBuf touch() { return source.touch(); }
    @Override public ByteBuf touch(Object a0) { return source.touch(a0); }
}
