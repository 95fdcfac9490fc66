// Stand-in for the unserved Xiaomi MiPush SDK: a pushed message (never delivered here).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
