/*
 * Receives static callbacks and forwards them to the single ZBClient held in mInstance; subclasses
 * override onDataHandler and onAuthedN to act on them. Each constructor call replaces mInstance,
 * so the most recently built client receives the callbacks.
 */
package com.zb.service.client;

import com.zb.client.poco.ZBServicePacket;

public class ZBClient {
    /**
     * 日志Tag
     */
    private static final String Tag = "ZBClient";

    private static ZBClient mInstance = null;

    public ZBClient() {
        mInstance = this;
    }

    public static ZBClient getInstance() {
        if (null == mInstance) {
            mInstance = new ZBClient();
        }
        return mInstance;
    }

    /**
     * 收到来自服务器的数据
     *
     * @param data
     */
    public static boolean onPacket(byte[] data) {
        System.out.println("check heart beat4");
        try {
            ZBServicePacket srcPacket = new ZBServicePacket(data);
            // If no client has been built, mInstance is null; the exception is caught and printed,
            // and the packet is dropped, though true is still returned.
            mInstance.onDataHandler(srcPacket);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 连接上服务器
     */
    public static void onConnected() {
        System.out.println("check heart beat1");
    }

    /**
     * 登录验证成功
     */
    public static void onAuthed() {
        System.out.println("check heart beat2");
        // sendxint runs before the onAuthedN hook, and no exception is caught here.
        mInstance.sendxint();
        mInstance.onAuthedN();
    }

    /**
     * 认证成功后的处理，子类覆盖
     */
    public void onAuthedN() {
    }

    public void sendxint() {
        System.out.println("check heart beat认证成功");
    }

    public void onDataHandler(ZBServicePacket data) {
        System.out.println("check heart beat");
    }
}
