/*
 * Declares the native entry points of a JNI library loaded when the class is first initialized.
 * They cover connection control and sending data, plus creating, using and freeing Speex encoder
 * and decoder handles. The audio constants fix the format the media classes use: 16 kHz, 16-bit
 * mono, in 20 ms frames of 640 bytes. Encoder and decoder handles are plain longs; zero means
 * creation failed, and each non-zero handle must be passed to its matching destroy call.
 */
package com.zb.service.api;

public class Platform {
    public native static long test(long i);


    /**
     * 启动连接
     */
    public native static void startup(String javaType, int udid);

    /**
     * 退出
     */
    public native static void terminate();

    /**
     * 发送数据
     */
    public native static boolean send(byte[] data);

    /**
     * 发送请求数据
     */
    public native static boolean request(String to, String control, String sub, String type, String json);

    /**
     * 返回数据给服务器
     */

    public native static void ping();


    /**
     * 采样位数
     */
    public static final int SPEEX_SAMPLE_BITS = 16;
    /**
     * 采样频率
     */
    public static final int SPEEX_SAMPLE_RATE = 16000;
    /**
     * 帧大小 单通道 * 采样位数(byte) * 采样频率(  /1000 * 20) 1 * 2 * 16000 * (1/1000 * 20ms) = 640
     * byte
     */
    public static final int SPEEX_FRAME_SIZE_BYTE = 640;
    /**
     * 帧大小
     */
    public static final int SPEEX_FRAME_SIZE = 320;
    /**
     * 通道数
     */
    public static final int SPEEX_CHANNEL = 1;

    /**
     * 创建编码器
     */
    public native static long speexEncCreate();

    /**
     * 编码
     */
    public native static int speexEncode(long handle, byte[] inBytes, int offset, int size, byte[] outBytes);

    /**
     * 释放编码器
     */
    public native static void speexEncDestroy(long handle);

    /**
     * 创建解码器
     */
    public native static long speexDecCreate();

    /**
     * 解码
     */
    public native static int speexDecode(long handle, byte[] inBytes, int offset, int size, byte[] outBytes);

    /**
     * 释放解码器
     */
    public native static void speexDecDestroy(long handle);

    static {
        // If this library cannot be loaded, class initialization fails and none of the native
        // methods here can be called.
        System.loadLibrary("ZBJniClient9");
    }
}
