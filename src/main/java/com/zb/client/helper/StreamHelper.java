/*
 * Keeps a growable byte array with separate read and write positions and encodes numbers, floats,
 * strings and serialized objects into it, with multi-byte numbers stored lowest byte first; static
 * helpers do the same against an InputStream or OutputStream. Writers put bytes at writepos, grow
 * the array through _expand and add to size. Readers take bytes from readpos up to size and call
 * waitData when short. Strings and objects are written as a 4-byte count followed by their bytes,
 * and the instance readString and readObject reject counts above MAX_DATALEN. replace rewrites
 * bytes already written and shifts the bytes after them.
 */
package com.zb.client.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class StreamHelper {

    /**
     * Upper bound, 2 MiB, on the array size _expand will allocate and on the length prefix the
     * instance readString and readObject accept.
     */
    static final int MAX_DATALEN = 2 * 1024 * 1024;
    /**
     * Its length is the capacity, while size counts the bytes that hold data.
     */
    protected volatile byte[] buffer;        //字节数据
    /**
     * Write methods add to it, replace adjusts it by the change in length, and readers stop at it.
     */
    volatile int size;                //字节总数
    /**
     * available() is size minus this value.
     */
    volatile int readpos;             //读取的位置
    /**
     * Moves independently of readpos, so a stream can be filled and then read back without
     * resetting anything.
     */
    volatile int writepos;            //写入的位置

    public StreamHelper() {
        // The first writes past these 10 bytes trigger _expand.
        buffer = new byte[10];
        size = 0;
        readpos = 0;
        writepos = 0;
    }

    public StreamHelper(byte[] buf) {
        // The caller's array is used directly, not copied, so writes and replace calls on this
        // stream change it until a growing write or replace swaps in a new array.
        this.buffer = buf;
        // Every byte of the given array counts as readable data from readpos 0, while writepos
        // also starts at 0.
        this.size = this.buffer.length;
        readpos = 0;
        writepos = 0;
    }

    public void resetRead(){
        // Only the position moves; size and the contents stay, so the same bytes can be read
        // again.
        this.readpos = 0;
    }

    public void resetWrite(){
        this.writepos = 0;
    }

    public void skip(int len) {
        int _len;
        // Clamps the step to the bytes left: with size 10 and readpos 8, skip(5) advances by only
        // 2.
        if ((readpos + len) > size) {
            _len = size - readpos;
        } else {
            _len = len;
        }
        readpos += _len;
        // A negative len moves backwards; for example readpos 1 with skip(-3) reaches -2 and is
        // reset to 0.
        if (readpos < 0){
            // keep the position non-negative
            readpos = 0;
        }
    }

    /**
     * Serializes with Java serialization into a temporary array, then stores a 4-byte length
     * followed by those bytes, the layout readObject() expects.
     */
    public void writeObject(Serializable paramObject) throws IOException {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(localByteArrayOutputStream);
        localObjectOutputStream.writeObject(paramObject);
        localObjectOutputStream.flush();
        byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
        writeInt(arrayOfByte.length);
        write(arrayOfByte);
        localObjectOutputStream.close();
        localByteArrayOutputStream.close();
    }

    public int read() {
        // waitData in this class always returns 0, so reaching the end of data yields -1 here.
        if (readpos >= size) {			//如果要已经读到了末端
            if (waitData(1) == 0) {		//如果没有数据了
                return -1;						//返回-1
            }
        }
        if (readpos < size) {
            // The mask turns a stored 0xFF into 255, so it is not confused with the -1 end marker.
            return buffer[readpos++] & 0xFF;	// normal operation
        }
        return -1;
    }

    public int readInt() {
        // The 4 bytes are narrowed to int, so FF FF FF FF reads as -1, the same value as the
        // end-of-data result.
        return (int) _readData(4);
    }

    public long readUInt() {
        // Keeps the 4 bytes as a non-negative long, so FF FF FF FF gives 4294967295, while running
        // out of data still gives -1.
        return _readData(4);
    }


    public static long readUInt(InputStream paramInputStream) throws IOException {
        // Masking with 0xFFFFFFFFL turns the signed int into its unsigned value; for example -2
        // becomes 4294967294.
        return readInt(paramInputStream) & 0xFFFFFFFFL;
    }

    public short readShort() {
        // Keeps the low 16 bits of two bytes, so 00 80 reads as -32768.
        return (short) _readData(2);

    }

    public long readLong() {
        return _readData(8);
    }

    /**
     * Assembles len bytes with the first one read as the lowest: bytes 34 12 with len 2 give
     * 0x1234. If fewer than len bytes remain and waitData supplies none, it returns -1 before
     * reading anything. A len above 8 also gives -1, because a long holds only 8 bytes.
     */
    private long _readData(int len) {
        int leftSize = available();
        if (len > leftSize ) {
            if (waitData(len - leftSize) == 0)
                return -1;
        }
        if (len > 8){
            return -1;
        }
        long data = 0;
        for (int i = 0; i < len * 8; i += 8) {
            long ch = (read() & 0xFF);
            data |= ch << i;
        }
        return data;
    }

    //====================================================================

    public void writeInt(int datalen) throws IOException {
        // Grows to the needed length plus 100 spare bytes, so the short writes that follow do not
        // each reallocate.
        if (writepos + 4 > buffer.length) {
            _expand(writepos + 4 + 100);
        }
        // Lowest byte first: 0x01020304 is stored as 04 03 02 01.
        buffer[writepos++] = (byte) (datalen & 0xFF);
        buffer[writepos++] = (byte) ((datalen >> 8) & 0xFF);
        buffer[writepos++] = (byte) ((datalen >> 16) & 0xFF);
        buffer[writepos++] = (byte) ((datalen >> 24) & 0xFF);
        size += 4;
    }

    public void writeShort(short data) throws IOException {
        if (writepos + 2 > buffer.length) {
            _expand(writepos + 2 + 100);
        }
        // Low byte then high byte; the mask drops the sign bits, so (short)-1 is written as FF FF.
        buffer[writepos++] = (byte) (data & 0xFF);
        buffer[writepos++] = (byte) ((data >> 8) & 0xFF);
        size += 2;
    }

    public void writeLong(long data) throws IOException {
        if (writepos + 8 > buffer.length) {
            _expand(writepos + 8 + 100);
        }
        // Eight bytes, lowest first, matching readLong() and the static readLong(InputStream).
        buffer[writepos++] = (byte) (data & 0xFF);
        buffer[writepos++] = (byte) ((data >> 8) & 0xFF);
        buffer[writepos++] = (byte) ((data >> 16) & 0xFF);
        buffer[writepos++] = (byte) ((data >> 24) & 0xFF);
        buffer[writepos++] = (byte) ((data >> 32) & 0xFF);
        buffer[writepos++] = (byte) ((data >> 40) & 0xFF);
        buffer[writepos++] = (byte) ((data >> 48) & 0xFF);
        buffer[writepos++] = (byte) ((data >> 56) & 0xFF);
        size += 8;
    }

    /**
     * Writes the low len bytes of data, lowest first; writeByte calls it with len 1.
     */
    private void _writeData(long data, int len) throws IOException{
        if (writepos + len > buffer.length) {
            _expand(writepos + len + 100);
        }
        long ch;
        for (int i = 0; i < len * 8; i += 8) {
            ch = data >> i;
            buffer[writepos++] = (byte) (ch & 0xFF);
        }
        size += len;
    }

    /**
     * Same layout as writeInt. Bits above the lowest 32 are dropped, so 4294967295 and -1 are both
     * stored as FF FF FF FF.
     */
    public void writeUInt(long datalen) throws IOException {
        if (writepos + 4 > buffer.length) {
            _expand(writepos + 4 + 100);
        }
        buffer[writepos++] = (byte) (datalen & 0xFF);
        buffer[writepos++] = (byte) ((datalen >> 8) & 0xFF);
        buffer[writepos++] = (byte) ((datalen >> 16) & 0xFF);
        buffer[writepos++] = (byte) ((datalen >> 24) & 0xFF);
        size += 4;
    }

    public void write(byte data) throws IOException {
        // Grows from the current capacity to buffer.length plus 100, which is enough because only
        // one byte is added.
        if (writepos + 1 > buffer.length) {
            _expand(buffer.length + 100);
        }
        buffer[writepos] = data;
        writepos++;
        size++;
    }


    public void writeString(String data) throws IOException {
        try {
            // The prefix counts UTF-8 bytes, not chars: "é" is written as 02 00 00 00 followed by
            // its two bytes. Every Java platform must support UTF-8, so the empty catch is not
            // reached.
            byte[] d = data.getBytes("UTF-8");
            writeInt(d.length);
            write(d);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public String readString() throws IOException {
        int len = readInt();
        // A prefix above 2 MiB is rejected before allocating. A negative prefix, including the -1
        // returned when no bytes are left, makes the array allocation throw
        // NegativeArraySizeException instead.
        if (len > MAX_DATALEN) {
            throw new IOException("len > MAX_DATALEN");		/* 如果长度太长,肯定是出包了吧!  */
        }
        byte[] data = new byte[len];
        // If fewer than len bytes remain, readBytes copies what is there and the rest of data
        // stays zero.
        readBytes(data);
        String ret = "";
        try {
            ret = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // trim() strips leading and trailing characters up to U+0020, which removes any zero bytes
        // left unfilled above but also any real surrounding spaces.
        ret = ret.trim();
        return ret;
    }

    public void write(byte[] data) throws IOException {
        // A null array writes nothing at all.
        if(data == null){
            return;
        }
        write(data, 0, data.length);
    }

    public void write(byte[] data, int off, int len) throws IOException {
        if(data == null){
            return;
        }
        // Clamps len to what data holds after off: a 10-byte array with off 8 and len 5 copies 2
        // bytes.
        if(len + off > data.length){//超出还有数据
            len = data.length - off;
        }


        if (writepos + len > buffer.length) {
            _expand(writepos + len + 100);
        }
        for (int i = 0; i < len; i++) {
            buffer[writepos++] = data[i + off];
        }
        size += len;
    }


    /**
     * Allocates exactly aSize bytes and copies the whole old array into it. Callers only call it
     * when the array is too small, so aSize is always above the current length. A size past
     * MAX_DATALEN throws IOException, and the buffer is left as it was.
     */
    private void _expand(int aSize) throws IOException {
        if (aSize > MAX_DATALEN) {
            throw new IOException("aSize > MAX_DATALEN");
        }
        byte[] newBuffer = new byte[aSize];
        if (buffer != null) {
            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
        }
        buffer = null;
        buffer = newBuffer;
    }

    public byte[] getBytesM(){
        // Returns a copy of exactly the first size bytes, without the spare capacity and
        // regardless of readpos.
        byte[] newBuffer = new byte[size];
        System.arraycopy(buffer, 0, newBuffer, 0, size);
        return newBuffer;
    }

    /**
     * Turns each byte read into one char. The signed byte is sign-extended, so 0x41 gives 'A' but
     * 0x80 gives U+FF80. Throws EOFException if the stream ends first.
     */
    public static String readChar(InputStream paramInputStream, int paramInt) throws IOException {
        char[] arrayOfChar = new char[paramInt];
        for (int i = 0; i < paramInt; i++) {
            arrayOfChar[i] = (char) readByte(paramInputStream);
        }
        return new String(arrayOfChar);
    }

    /**
     * Keeps calling read until the array is full, because one read may return fewer bytes than
     * asked. If the stream ends first it returns quietly, and the remaining entries keep their old
     * values.
     */
    public static void readBytes(byte[] paramArrayOfByte, InputStream paramInputStream) throws IOException {
        if (paramArrayOfByte.length == 0) {
            return;
        }
        int i = 0;
        int j = 0;
        do {
            i = paramInputStream.read(paramArrayOfByte, j, paramArrayOfByte.length - j);
            if (i == -1) {
                return;
            }
            j += i;
        } while (j != paramArrayOfByte.length);
    }

    public int size() {
        return size;
    }

    public int available() {
        return size - readpos;
    }

    public int getReadPos() {
        return readpos;
    }

    public int getWritePos() {
        return writepos;
    }

    public byte readByte() {
        // Returns the byte as signed; at the end of data the -1 from _readData also becomes -1,
        // the same as a stored 0xFF.
        return (byte) _readData(1);
    }

    /**
     * Read methods call this when short of data, passing the number of bytes they still need; this
     * version returns 0, which they treat as no more data.
     */
    public int waitData(int size){
        return 0;
    }

    public static byte readByte(InputStream paramInputStream) throws IOException {
        // Unlike the instance readers, reaching the end here throws EOFException instead of
        // returning -1.
        int i = paramInputStream.read();
        if (i == -1) {
            throw new EOFException();
        }
        return (byte) (i & 0xFF);
    }

    public int readBytes(byte[] data, int start) {
        // Fills data from index start to its end. A null array gives a length of 0, and the
        // three-argument form then returns 0.
        return readBytes(data, start, data == null ? 0 : data.length - start);
    }

    public int readBytes(byte[] data) {
        // A null array throws NullPointerException here, because data.length is read before the
        // three-argument form's null check.
        return readBytes(data, 0, data.length);
    }

    /**
     * Copies up to len bytes from readpos and returns how many it copied: with 3 bytes available
     * and len 10 it copies 3 and returns 3. Returns 0 for a null array and when no bytes remain.
     */
    public int readBytes(byte[] data, int start, int len) {
        int callback = 0;
        if (data == null) {
            return callback;
        }
        // Once readpos reaches the array length it only consults waitData; since waitData here
        // returns 0, the result is 0, not -1.
        if (readpos >= buffer.length) {				// 如果读取的下标已经超出了字节数组,那么等待就行了
            if (waitData(1) == -1) {
                return -1;
            } else {
                return 0;
            }
        } else {
            int lenleft = available();
            if (len > lenleft) {
                len = lenleft;
            }
            System.arraycopy(buffer, readpos, data, start, len);
            readpos += len;
            return len;
        }

    }

    public void writeByte(int data) throws IOException {
        // Keeps only the low 8 bits, so writeByte(0x1FF) stores FF.
        _writeData(data & 0xFF ,1);
    }



    public static void writeByte(int data, OutputStream os) throws IOException {
        data = data & 0xFF;
        os.write(data);
    }

    public static void writeShort(int data, OutputStream os) throws IOException {
        writeByte(data & 0xFF, os);				//低8位
        writeByte((data >> 8) & 0xFF, os);		//高8位
    }

    public static void writeBytes(byte[] b, OutputStream os) throws IOException {
        os.write(b);
    }

    /**
     * Copies the first size bytes of b; the parameter hides the field, hence this.size below. A
     * size above b.length makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public void writeBytes(byte[] b, int size) throws IOException {
        if (b == null) {
            return;
        }
        if (writepos + size > buffer.length) {
            _expand(writepos + size + 100);
        }
        System.arraycopy(b, 0, buffer, writepos, size);
        writepos += size;
        this.size += size;
    }

    public void writeBytes(byte[] b) throws IOException {
        if (b == null) {
            return;
        }
        if (writepos + b.length > buffer.length) {
            _expand(writepos + b.length + 100);
        }
        System.arraycopy(b, 0, buffer, writepos, b.length);
        writepos += b.length;
        size += b.length;
    }

    public void writeFloat(float value) {
        // Writes the IEEE 754 bits lowest byte first, so 1.0f (0x3F800000) becomes 00 00 80 3F,
        // the layout readFloat() decodes.
        int l = Float.floatToIntBits(value);
        for(int i = 0; i < 4; i++) {
            try {
                writeByte(l);
            } catch (IOException e) {
                // This method declares no IOException, so a grow past MAX_DATALEN surfaces as an
                // unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
            l = l >> 8;
        }
    }


    /**
     * Overwrites the 4 bytes at pos with the low 32 bits of value, lowest first. Old and new
     * lengths are both 4, so size and writepos stay the same.
     */
    public void replaceUInt(int pos, long value){
        byte[] data = new byte[4];
        data[3] = (byte) ((value >> 24) & 0xFF);
        data[2] = (byte) ((value >> 16) & 0xFF);
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[0] = (byte) (value & 0xFF);
        replace(pos, 4, data, 0, 4);
    }

    public void replaceInt(int pos, int value){
        byte[] data = new byte[4];
        data[3] = (byte) ((value >> 24) & 0xFF);
        data[2] = (byte) ((value >> 16) & 0xFF);
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[0] = (byte) (value & 0xFF);
        replace(pos, 4, data, 0, 4);
    }

    public void replaceShort(int pos, short value){
        byte[] data = new byte[2];
        data[1] = (byte) ((value >> 8) & 0xFF);
        data[0] = (byte) (value & 0xFF);
        replace(pos, 2, data, 0, 2);
    }


    public void replaceBytes(int pos, byte[] b, int size){
        replace(pos, size, b, 0, size);
    }

    public void replaceBytes(int pos, byte[] b){
        // Replaces b.length bytes at pos, so the data length does not change.
        replace(pos, b.length, b, 0, b.length);
    }

    public void replaceByte(int pos, byte value){
        // Sets one byte directly; pos must lie inside the array, and size and the positions are
        // untouched.
        buffer[pos] = value;
    }

    /**
     * Replaces oldLen bytes at pos with len bytes taken from object at start, shifting the bytes
     * after them. A shorter or equal replacement shifts in place, which works because
     * System.arraycopy copies overlapping ranges as if through a temporary array. A null object,
     * or a range past its end, leaves the stream unchanged.
     */
    public void replace(int pos, int oldLen, final byte[] object ,int start, int len){
        if (object == null) {
            return;
        }
        if((start + len) > object.length){
            return;
        }


        byte[] newbuffer = null;
        // 需要开辟新内存
        int alen = len - oldLen;
        // For example, with size 10, pos 2, oldLen 2 and len 5, alen is 3 and a 113-byte array is
        // made. Bytes 0-1 stay, old bytes 4-9 move to 7-12, the new bytes go to 2-6, and size
        // becomes 13.
        if (alen > 0) {
            newbuffer = new byte[size + alen + 100];
            // 这个时候再计算新分配的内存
            // step1
            System.arraycopy(buffer, 0, newbuffer, 0, pos);

            // 循环数组b替换出来的
            // step2
            System.arraycopy(buffer, pos + oldLen, newbuffer, pos + len, size
                    - (pos + oldLen));
            // 替换循环到的
            // step3
            System.arraycopy(object, start, newbuffer, pos, len);

            buffer = null;
            buffer = newbuffer;
        } else {
            // 循环数组b替换出来的

            System.arraycopy(buffer, pos + oldLen, buffer, pos + len, size
                    - (pos + oldLen));
            // 也就是say step2.

            // step 3
            System.arraycopy(object, start, buffer, pos, len);
            // 把要替换的bytes替换到当前pos所在的位置
        }
        // 记录当前长度
        size += alen;
        // Only a writepos at or past the end of the replaced region moves with the data; readpos
        // keeps its index.
        if (writepos >= pos + oldLen) {
            writepos += alen;
        }
    }

    public static void writeInt(int i, OutputStream os) throws IOException {
        writeByte(i & 0xFF, os);				//低8位
        writeByte(i >> 8 & 0xFF, os);			//次低8位
        writeByte(i >> 16 & 0xFF, os);			//次高8位
        writeByte(i >> 24 & 0xFF, os);				//高8位
    }

    /**
     * Eight bytes, lowest first, the layout the static readLong(InputStream) reads back.
     */
    public static void writeLong(long l, OutputStream paramOutputStream) throws IOException {
        writeByte((int) (l & 0xFF), paramOutputStream);
        writeByte((int) (l >> 8 & 0xFF), paramOutputStream);
        writeByte((int) (l >> 16 & 0xFF), paramOutputStream);
        writeByte((int) (l >> 24 & 0xFF), paramOutputStream);
        writeByte((int) (l >> 32 & 0xFF), paramOutputStream);
        writeByte((int) (l >> 40 & 0xFF), paramOutputStream);
        writeByte((int) (l >> 48 & 0xFF), paramOutputStream);
        writeByte((int) (l >> 56 & 0xFF), paramOutputStream);
    }

    /**
     * Reads the length-prefixed form written by writeObject(Serializable). Any IOException or
     * ClassNotFoundException is swallowed and null is returned, including for a length above
     * MAX_DATALEN or a rejected class. The prefix and any bytes already read stay consumed.
     */
    public Object readObject() {
        Object obj = null;
        try {
            int i = readInt();
            if (i > MAX_DATALEN) {
                throw new IOException("len > MAX_DATALEN");
            }
            byte[] arrayOfByte = new byte[i];
            readBytes(arrayOfByte);
            ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
            ObjectInputStream localObjectInputStream = new ObjectInputStream(localByteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // a peer's object may only be made of JDK values and this library's own types
                    String name = desc.getName().replaceFirst("^\\[+(L|[ZBCSIJFD]$)", "");
                    // The pattern strips array markers: "[[Ljava.lang.String;" becomes
                    // "java.lang.String;", and a primitive array such as "[I" becomes empty, which
                    // is let through. Any other name must start with one of the three prefixes.
                    if (!name.isEmpty() && !name.startsWith("java.lang.") && !name.startsWith("java.util.") && !name.startsWith("com.zb.")) {
                        throw new InvalidClassException(desc.getName(), "not allowed");
                    }
                    return super.resolveClass(desc);
                }
            };
            obj = localObjectInputStream.readObject();
            localObjectInputStream.close();
            localByteArrayInputStream.close();
        } catch (IOException exception) {

        } catch (ClassNotFoundException localClassNotFoundException) {

        }
        return obj;
    }

    public static long readLong(InputStream paramInputStream) throws IOException {
        long l = 0L;
        // Each byte is widened to long before its shift, so the shifts by 32 to 56 keep their
        // bits.
        l = 0xFF & readByte(paramInputStream);
        l |= (long) (0xFF & readByte(paramInputStream)) << 8;
        l |= (long) (0xFF & readByte(paramInputStream)) << 16;
        l |= (long) (0xFF & readByte(paramInputStream)) << 24;
        l |= (long) (0xFF & readByte(paramInputStream)) << 32;
        l |= (long) (0xFF & readByte(paramInputStream)) << 40;
        l |= (long) (0xFF & readByte(paramInputStream)) << 48;
        l |= (long) (0xFF & readByte(paramInputStream)) << 56;
        return l;
    }

    /**
     * Uses its own layout, not Java serialization: each array or String is a 4-byte element count
     * followed by its elements, and Object[] entries are written recursively. Null, or any type
     * not listed, adds no bytes, even when it is counted inside an Object[].
     */
    public static void writeObject(Object paramObject, OutputStream os) throws IOException {
        if (paramObject == null) {
            return;
        }
        int i;
        if ((paramObject instanceof Object[])) {
            Object[] arrayOfObject = (Object[]) paramObject;
            writeInt(arrayOfObject.length, os);
            for (i = 0; i < arrayOfObject.length; i++) {
                writeObject(arrayOfObject[i], os);
            }
        } else if ((paramObject instanceof byte[])) {
            byte[] arrayOfByte = (byte[]) paramObject;
            writeInt(arrayOfByte.length, os);
            writeBytes(arrayOfByte, os);
        } else if ((paramObject instanceof String)) {
            // Strings go out as UTF-16 code units of 2 bytes each, not the UTF-8 that writeString
            // uses: "ab" becomes 02 00 00 00 61 00 62 00.
            char[] arrayOfChar = ((String) paramObject).toCharArray();
            writeInt(arrayOfChar.length, os);
            for (i = 0; i < arrayOfChar.length; i++) {
                writeShort((short) arrayOfChar[i], os);
            }
        } else if ((paramObject instanceof char[])) {
            char[] arrayOfChar = (char[]) paramObject;
            writeInt(arrayOfChar.length, os);
            for (i = 0; i < arrayOfChar.length; i++) {
                writeShort((short) arrayOfChar[i], os);
            }
        } else if ((paramObject instanceof int[])) {
            int[] arrayOfInt = (int[]) paramObject;
            writeInt(arrayOfInt.length, os);
            for (i = 0; i < arrayOfInt.length; i++) {
                writeInt(arrayOfInt[i], os);
            }
        } else if ((paramObject instanceof short[])) {
            short[] arrayOfShort = (short[]) paramObject;
            writeInt(arrayOfShort.length, os);
            for (i = 0; i < arrayOfShort.length; i++) {
                writeShort(arrayOfShort[i], os);
            }
        }
    }

    public static short readShort(InputStream paramInputStream) throws IOException {
        int i = 0;
        // Low byte first; the cast keeps 16 bits, so FF 7F gives 32767 and 00 80 gives -32768.
        i = 0xFF & readByte(paramInputStream);
        i |= (0xFF & readByte(paramInputStream)) << 8;
        return (short) i;
    }

    public static String readString(InputStream paramInputStream) throws IOException {
        // Unlike the instance readString, the length prefix is used without an upper bound. Bytes
        // are read one at a time, so a stream that ends early throws EOFException.
        int i = readInt(paramInputStream);
        byte[] arrayOfByte = new byte[i];
        for (int j = 0; j < i; j++) {
            arrayOfByte[j] = readByte(paramInputStream);
        }
        return new String(arrayOfByte, "UTF-8").trim();
    }

    public static float readFloat(InputStream paramInputStream)
            throws IOException
    {
        // Decodes the 4-byte little-endian int as IEEE 754 bits, the reverse of writeFloat.
        return Float.intBitsToFloat(readInt(paramInputStream));
    }

    public float readFloat()
            throws IOException {
        byte[] arrayOfByte = new byte[4];
        // If fewer than 4 bytes remain, the missing high bytes stay zero in the result.
        readBytes(arrayOfByte);
        int i = 0;
        i |= (arrayOfByte[0] & 0xFF) << 0;
        i |= (arrayOfByte[1] & 0xFF) << 8;
        i |= (arrayOfByte[2] & 0xFF) << 16;
        i |= (arrayOfByte[3] & 0xFF) << 24;

        return Float.intBitsToFloat(i);
    }

    /**
     * Decodes the first 4 bytes, lowest first. Extra bytes are ignored, and an array shorter than
     * 4 throws ArrayIndexOutOfBoundsException.
     */
    public static int readIntByByte(byte[] paramArrayOfByte) throws IOException{
        int i = 0;
        i = i | (0xFF & paramArrayOfByte[0]);
        i = i | ((0xFF & paramArrayOfByte[1]) << 8);
        i = i | ((0xFF & paramArrayOfByte[2]) << 16);
        i = i | ((0xFF & paramArrayOfByte[3]) << 24);
        return i;
    }

    public static int readInt(InputStream paramInputStream) throws IOException {
        // Same layout as readIntByByte, but read from the stream; it throws EOFException if the
        // stream ends within the 4 bytes.
        int i = 0;
        i = 0xFF & readByte(paramInputStream);
        i |= (0xFF & readByte(paramInputStream)) << 8;
        i |= (0xFF & readByte(paramInputStream)) << 16;
        i |= (0xFF & readByte(paramInputStream)) << 24;
        return i;
    }


}
