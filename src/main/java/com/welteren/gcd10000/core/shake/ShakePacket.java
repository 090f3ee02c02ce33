/*
 * Models the eight-byte probe broadcast during device discovery, plus a set of extra plain fields.
 * Only id, port, type and code take part in serialisation: toBytes writes them into a fresh array,
 * and fromBuffer fills a new packet from absolute offsets of a ByteBuffer. The remaining fields
 * are simple storage reached through getters and setters, with no logic tying them together.
 */
package com.welteren.gcd10000.core.shake;

import com.welteren.core.utils.PublicFunction;

import java.nio.ByteBuffer;

public class ShakePacket {
    /**
     * The four values that toBytes serialises; the constructor gives them their defaults.
     */
    private int id;
    private int port;
    private int type;
    private int code;

    /**
     * Plain storage with no role in toBytes or fromBuffer; each field is read and written only
     * through its accessor.
     */
    private byte ver;
    private int mode;
    private byte sum;
    private byte hdr;
    private byte cmd;
    private byte sub;
    private byte kind;
    private byte ret;
    private byte arg;
    private byte pad;
    private byte ext;

    private int offsetA;
    private int offsetB;
    private int offsetC;
    private int size;
    private int limit;
    private char opt;
    private char chr;
    private char sep;
    private int count;

    private int timeA;
    private int timeB;

    /**
     * Defaults applied by the constructor; DEFAULT_TYPE and DEFAULT_CODE are bytes that widen to
     * int when passed to setType and setCode.
     */
    public static final int INIT_ID = 0x00000000;
    public static final int INIT_PORT = 0x0000;
    public static final byte DEFAULT_TYPE = 0x02;
    public static final byte DEFAULT_CODE = 0x5B;// ascii [(方括号)

    /**
     * Every packet starts from these defaults, including one built by fromBuffer, before any
     * fields are overwritten.
     */
    public ShakePacket() {
        setId(INIT_ID);
        setPort(INIT_PORT);
        setType(DEFAULT_TYPE);
        setCode(DEFAULT_CODE);
    }

    /**
     * 序列化为 8 字节：id(0-3)、port(4-5)、type(6)、code(7)
     */
    public static byte[] toBytes(ShakePacket shakePacket) {
        // The four ranges cover all eight bytes, so a fresh ShakePacket yields zero id and port
        // bytes with 0x02 at index 6 and 0x5B at index 7.
        byte[] data = new byte[8];
        PublicFunction.setLong(data, shakePacket.getId(), 0, 3);
        PublicFunction.setLong(data, shakePacket.getPort(), 4, 5);
        PublicFunction.setLong(data, shakePacket.getType(), 6, 6);
        PublicFunction.setLong(data, shakePacket.getCode(), 7, 7);

        return data;
    }

    /**
     * Uses absolute getInt, which leaves the buffer position unchanged and follows the buffer's
     * byte order. The highest read, at index 8, needs at least 12 bytes, or an
     * IndexOutOfBoundsException is thrown.
     */
    public static ShakePacket fromBuffer(ByteBuffer buffer) {
        ShakePacket shakePacket = new ShakePacket();

        // Each getInt takes four bytes, so the reads at 4, 6, 7 and 8 overlap; code is set twice
        // and keeps the value read at index 8, and id stays at INIT_ID.
        shakePacket.setCode(buffer.getInt(4));
        shakePacket.setPort(buffer.getInt(6));
        shakePacket.setType(buffer.getInt(7));
        shakePacket.setCode(buffer.getInt(8));

        return shakePacket;
    }

    public int getPort() {
        return port;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public byte getVer() {
        return ver;
    }

    public void setOpt(char opt) {
        this.opt = opt;
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSum(byte sum) {
        this.sum = sum;
    }

    public void setHdr(byte hdr) {
        this.hdr = hdr;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte getSub() {
        return sub;
    }

    public byte getRet() {
        return ret;
    }

    public byte getSum() {
        return sum;
    }

    public byte getHdr() {
        return hdr;
    }

    public int getMode() {
        return mode;
    }

    public char getOpt() {
        return opt;
    }

    public char getChr() {
        return chr;
    }

    public byte getCmd() {
        return cmd;
    }

    public byte getArg() {
        return arg;
    }

    public char getSep() {
        return sep;
    }

    public int getSize() {
        return size;
    }

    public int getLimit() {
        return limit;
    }

    public int getTimeA() {
        return timeA;
    }

    public int getTimeB() {
        return timeB;
    }

    public int getOffsetB() {
        return offsetB;
    }

    public int getOffsetA() {
        return offsetA;
    }

    public int getOffsetC() {
        return offsetC;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSub(byte sub) {
        this.sub = sub;
    }

    public byte getKind() {
        return kind;
    }

    public int getCount() {
        return count;
    }

    public byte getExt() {
        return ext;
    }

    public byte getPad() {
        return pad;
    }

    public void setArg(byte arg) {
        this.arg = arg;
    }

    public void setOffsetB(int offsetB) {
        this.offsetB = offsetB;
    }

    public void setOffsetA(int startIndex) {
        this.offsetA = startIndex;
    }

    public void setOffsetC(int offsetC) {
        this.offsetC = offsetC;
    }

    public void setKind(byte kind) {
        this.kind = kind;
    }

    public void setExt(byte ext) {
        this.ext = ext;
    }

    public void setPad(byte pad) {
        this.pad = pad;
    }

    public void setCount(int channel) {
        this.count = channel;
    }

    public void setRet(byte ret) {
        this.ret = ret;
    }

    public void setSize(int channel) {
        this.size = channel;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setTimeA(int time) {
        this.timeA = time;
    }

    public void setTimeB(int time) {
        this.timeB = time;
    }

    public void setChr(char chr) {
        this.chr = chr;
    }

    public void setSep(char sep) {
        this.sep = sep;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setVer(byte ver) {
        this.ver = ver;
    }
}
