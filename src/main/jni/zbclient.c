/* libZBJniClient9: the native side of com.zb.service.api.Platform, the app's TCP transport (ZBPacket framing) and Speex codec. */
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include <speex/speex.h>

#include "com_zb_service_api_Platform.h"

#define HDR 23                          /* ZBPacket header size */
#define MAX_PAYLOAD (2 * 1024 * 1024)   /* StreamHelper.MAX_DATALEN: a bigger frame means a broken stream */
#define MAX_FRAME 640                   /* samples per Speex frame, ultra-wideband at most */

enum { OP_LINK = 1, OP_AUTH = 3, OP_TIMER = 5, OP_ERROR = 6, OP_APP_CALL = 15, OP_CLIENT_CALL = 16 };

static JavaVM *g_vm;
/* ZBClient and its static callbacks, looked up on a Java thread (on the reader thread FindClass would see another loader) */
static jclass g_client_cls;
static jmethodID g_on_connected, g_on_authed, g_on_packet;

static pthread_mutex_t g_state = PTHREAD_MUTEX_INITIALIZER;    /* g_fd, g_reader, g_need_auth */
static pthread_mutex_t g_write = PTHREAD_MUTEX_INITIALIZER;    /* one packet at a time; close() under it */
static int g_fd = -1;
static pthread_t g_reader;
static int g_need_auth;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* CRC-8/SMBUS, as com.zb.client.helper.Crc8 */
static unsigned char crc8(const unsigned char *p, int len) {
    unsigned crc = 0;
    for (int i = 0; i < len; i++) {
        crc ^= p[i];
        for (int b = 0; b < 8; b++)
            crc = (crc & 0x80) ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
    }
    return (unsigned char) crc;
}

static int cache_client_refs(JNIEnv *env) {
    jclass local = (*env)->FindClass(env, "com/zb/service/client/ZBClient");
    if (local == NULL) return -1;
    if (g_client_cls != NULL) (*env)->DeleteGlobalRef(env, g_client_cls);
    g_client_cls = (jclass) (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    g_on_connected = (*env)->GetStaticMethodID(env, g_client_cls, "onConnected", "()V");
    if (g_on_connected == NULL) return -1;
    g_on_authed = (*env)->GetStaticMethodID(env, g_client_cls, "onAuthed", "()V");
    if (g_on_authed == NULL) return -1;
    g_on_packet = (*env)->GetStaticMethodID(env, g_client_cls, "onPacket", "([B)Z");
    return g_on_packet == NULL ? -1 : 0;
}

static int write_all(int fd, const unsigned char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return -1;
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

/* a control packet with an empty body, from POS_CLIENT to POS_SYSTEM */
static void control_header(unsigned char *h, int op) {
    memset(h, 0, HDR);
    h[0] = (unsigned char) op;
    h[1] = 0xfe;
    h[2] = 0xff;
    h[17] = crc8(h, 9);
}

/* Writes one whole packet. The first one after startup() goes after LINK and AUTH: the AUTH echo calls
   ZBClient.onAuthed, which needs the app's ZBClient, and that exists once the app sends. */
static int send_packet(const unsigned char *p, size_t n) {
    int rc = -1;
    pthread_mutex_lock(&g_write);
    pthread_mutex_lock(&g_state);
    int fd = g_fd, auth = g_need_auth;
    g_need_auth = 0;
    pthread_mutex_unlock(&g_state);
    if (fd >= 0) {
        rc = 0;
        if (auth) {
            unsigned char hs[2 * HDR];
            control_header(hs, OP_LINK);
            control_header(hs + HDR, OP_AUTH);
            rc = write_all(fd, hs, sizeof hs);
        }
        if (rc == 0) rc = write_all(fd, p, n);
    }
    pthread_mutex_unlock(&g_write);
    return rc;
}

static void check(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);   /* prints and clears */
}

/* one whole packet: app calls go to ZBClient.onPacket; a wrong header CRC is logged, the packet kept */
static void handle_frame(JNIEnv *env, const unsigned char *p, size_t n) {
    if (crc8(p, 9) != p[17])
        fprintf(stderr, "ZBJniClient9: header crc mismatch (operId %d), packet kept\n", p[0]);
    switch (p[0]) {
    case OP_APP_CALL:
    case OP_CLIENT_CALL: {
        jbyteArray arr = (*env)->NewByteArray(env, (jsize) n);
        if (arr == NULL) { check(env); return; }
        (*env)->SetByteArrayRegion(env, arr, 0, (jsize) n, (const jbyte *) p);
        (*env)->CallStaticBooleanMethod(env, g_client_cls, g_on_packet, arr);
        check(env);
        (*env)->DeleteLocalRef(env, arr);
        break;
    }
    case OP_AUTH:
        (*env)->CallStaticVoidMethod(env, g_client_cls, g_on_authed);
        check(env);
        break;
    case OP_ERROR:
        fprintf(stderr, "ZBJniClient9: SYSTEM_ERROR from the server\n");
        break;
    default:            /* LINK, KEY and TIMER echoes */
        break;
    }
}

/* reads the socket, cuts the stream into packets (23-byte header + payloadSize bytes) */
static void *reader_main(void *arg) {
    int fd = (int) (intptr_t) arg;
    JNIEnv *env;
    JavaVMAttachArgs a = { JNI_VERSION_1_6, (char *) "zb-reader", NULL };
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, &a) != JNI_OK) return NULL;
    (*env)->CallStaticVoidMethod(env, g_client_cls, g_on_connected);
    check(env);
    unsigned char *buf = NULL;
    size_t len = 0, cap = 0;
    for (;;) {
        if (cap - len < 4096) {
            unsigned char *nb = realloc(buf, cap ? cap * 2 : 8192);
            if (nb == NULL) break;
            buf = nb;
            cap = cap ? cap * 2 : 8192;
        }
        ssize_t r = recv(fd, buf + len, cap - len, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) break;                                  /* EOF, error or terminate()'s shutdown() */
        len += (size_t) r;
        size_t off = 0;
        while (len - off >= HDR) {
            const unsigned char *p = buf + off;
            uint32_t payload = p[5] | p[6] << 8 | p[7] << 16 | (uint32_t) p[8] << 24;
            if (payload > MAX_PAYLOAD) {
                fprintf(stderr, "ZBJniClient9: packet of %u bytes announced, link dropped\n", payload);
                goto done;
            }
            if (len - off < HDR + payload) break;           /* the rest comes with a later read */
            handle_frame(env, p, HDR + payload);
            off += HDR + payload;
        }
        memmove(buf, buf + off, len - off);
        len -= off;
    }
done:
    free(buf);
    shutdown(fd, SHUT_RDWR);                                /* a dropped link fails the next send() at once */
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_zb_service_api_Platform_test(JNIEnv *env, jclass cls, jlong i) {
    (void) env; (void) cls;
    return i;
}

JNIEXPORT void JNICALL Java_com_zb_service_api_Platform_terminate(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&g_state);
    int fd = g_fd;
    pthread_t t = g_reader;
    g_fd = -1;
    pthread_mutex_unlock(&g_state);
    if (fd < 0) return;
    shutdown(fd, SHUT_RDWR);                                /* wakes the reader's recv() and a blocked send() */
    if (pthread_equal(t, pthread_self())) pthread_detach(t);
    else pthread_join(t, NULL);
    pthread_mutex_lock(&g_write);
    close(fd);
    pthread_mutex_unlock(&g_write);
}

/* connects to host:port and starts the reader; a failed connect is logged and leaves the link down
   (send() then fails and the app's heartbeat restarts the link) */
JNIEXPORT void JNICALL Java_com_zb_service_api_Platform_startup(JNIEnv *env, jclass cls, jstring jhost, jint port) {
    Java_com_zb_service_api_Platform_terminate(env, cls);
    if (jhost == NULL || cache_client_refs(env) != 0) return;
    const char *host = (*env)->GetStringUTFChars(env, jhost, NULL);
    if (host == NULL) return;
    char svc[16];
    snprintf(svc, sizeof svc, "%d", (int) port);
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    int rc = getaddrinfo(host, svc, &hints, &res);
    if (rc != 0) {
        fprintf(stderr, "ZBJniClient9: %s: %s\n", host, gai_strerror(rc));
    } else {
        for (struct addrinfo *ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
            fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
            if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
                close(fd);
                fd = -1;
            }
        }
        freeaddrinfo(res);
        if (fd < 0) fprintf(stderr, "ZBJniClient9: cannot connect to %s:%s\n", host, svc);
    }
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    if (fd < 0) return;
    pthread_mutex_lock(&g_state);
    g_fd = fd;
    g_need_auth = 1;
    if (pthread_create(&g_reader, NULL, reader_main, (void *) (intptr_t) fd) != 0) {
        g_fd = -1;
        close(fd);
    }
    pthread_mutex_unlock(&g_state);
}

JNIEXPORT jboolean JNICALL Java_com_zb_service_api_Platform_send(JNIEnv *env, jclass cls, jbyteArray data) {
    (void) cls;
    if (data == NULL) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    if (p == NULL) return JNI_FALSE;
    int rc = send_packet((const unsigned char *) p, (size_t) n);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    return rc == 0 ? JNI_TRUE : JNI_FALSE;
}

/* no caller in the app: not supported */
JNIEXPORT jboolean JNICALL Java_com_zb_service_api_Platform_request(JNIEnv *env, jclass cls, jstring to,
        jstring control, jstring sub, jstring type, jstring json) {
    (void) env; (void) cls; (void) to; (void) control; (void) sub; (void) type; (void) json;
    return JNI_FALSE;
}

/* transport-level keep-alive: SYSTEM_TIMER, echoed by the server */
JNIEXPORT void JNICALL Java_com_zb_service_api_Platform_ping(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    unsigned char h[HDR];
    control_header(h, OP_TIMER);
    send_packet(h, sizeof h);
}

/* Speex, wideband (16 kHz, 320-sample frames = Platform.SPEEX_FRAME_SIZE), 16-bit little-endian PCM */
typedef struct {
    void *st;
    SpeexBits bits;
    int frame;
} Codec;

static jlong codec_create(int enc) {
    Codec *c = calloc(1, sizeof *c);
    if (c == NULL) return 0;
    c->st = enc ? speex_encoder_init(&speex_wb_mode) : speex_decoder_init(&speex_wb_mode);
    if (c->st == NULL) {
        free(c);
        return 0;
    }
    if (enc) speex_encoder_ctl(c->st, SPEEX_GET_FRAME_SIZE, &c->frame);
    else speex_decoder_ctl(c->st, SPEEX_GET_FRAME_SIZE, &c->frame);
    speex_bits_init(&c->bits);
    return (jlong) (intptr_t) c;
}

static void codec_destroy(jlong handle, int enc) {
    Codec *c = (Codec *) (intptr_t) handle;
    if (c == NULL) return;
    if (enc) speex_encoder_destroy(c->st);
    else speex_decoder_destroy(c->st);
    speex_bits_destroy(&c->bits);
    free(c);
}

JNIEXPORT jlong JNICALL Java_com_zb_service_api_Platform_speexEncCreate(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return codec_create(1);
}

JNIEXPORT void JNICALL Java_com_zb_service_api_Platform_speexEncDestroy(JNIEnv *env, jclass cls, jlong handle) {
    (void) env; (void) cls;
    codec_destroy(handle, 1);
}

JNIEXPORT jlong JNICALL Java_com_zb_service_api_Platform_speexDecCreate(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return codec_create(0);
}

JNIEXPORT void JNICALL Java_com_zb_service_api_Platform_speexDecDestroy(JNIEnv *env, jclass cls, jlong handle) {
    (void) env; (void) cls;
    codec_destroy(handle, 0);
}

/* encodes one frame from inBytes[offset, offset+size) (a short last frame is padded with silence);
   returns the encoded byte count written to outBytes, or -1 */
JNIEXPORT jint JNICALL Java_com_zb_service_api_Platform_speexEncode(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray inBytes, jint offset, jint size, jbyteArray outBytes) {
    (void) cls;
    Codec *c = (Codec *) (intptr_t) handle;
    if (c == NULL || inBytes == NULL || outBytes == NULL || offset < 0 || size < 0) return -1;
    jint avail = (*env)->GetArrayLength(env, inBytes) - offset;
    if (avail > size) avail = size;
    if (avail < 0) avail = 0;
    if (avail > c->frame * 2) avail = c->frame * 2;
    unsigned char raw[MAX_FRAME * 2];
    spx_int16_t pcm[MAX_FRAME];
    memset(raw, 0, sizeof raw);
    (*env)->GetByteArrayRegion(env, inBytes, offset, avail, (jbyte *) raw);
    for (int i = 0; i < c->frame; i++)
        pcm[i] = (spx_int16_t) (raw[2 * i] | raw[2 * i + 1] << 8);
    speex_bits_reset(&c->bits);
    speex_encode_int(c->st, pcm, &c->bits);
    int n = speex_bits_nbytes(&c->bits);
    if (n > (*env)->GetArrayLength(env, outBytes) || n > (int) sizeof raw) return -1;
    n = speex_bits_write(&c->bits, (char *) raw, n);
    (*env)->SetByteArrayRegion(env, outBytes, 0, n, (const jbyte *) raw);
    return n;
}

/* decodes one frame from inBytes[offset, offset+size); returns the PCM byte count written to outBytes
   (frame * 2 = Platform.SPEEX_FRAME_SIZE_BYTE), or -1 */
JNIEXPORT jint JNICALL Java_com_zb_service_api_Platform_speexDecode(JNIEnv *env, jclass cls, jlong handle,
        jbyteArray inBytes, jint offset, jint size, jbyteArray outBytes) {
    (void) cls;
    Codec *c = (Codec *) (intptr_t) handle;
    if (c == NULL || inBytes == NULL || outBytes == NULL || offset < 0 || size < 0
            || offset > (*env)->GetArrayLength(env, inBytes) - size
            || (*env)->GetArrayLength(env, outBytes) < c->frame * 2) return -1;
    jbyte *p = (*env)->GetByteArrayElements(env, inBytes, NULL);
    if (p == NULL) return -1;
    speex_bits_read_from(&c->bits, (char *) p + offset, size);     /* copies */
    (*env)->ReleaseByteArrayElements(env, inBytes, p, JNI_ABORT);
    spx_int16_t pcm[MAX_FRAME];
    if (speex_decode_int(c->st, &c->bits, pcm) != 0) return -1;
    unsigned char raw[MAX_FRAME * 2];
    for (int i = 0; i < c->frame; i++) {
        raw[2 * i] = (unsigned char) (pcm[i] & 0xff);
        raw[2 * i + 1] = (unsigned char) ((pcm[i] >> 8) & 0xff);
    }
    (*env)->SetByteArrayRegion(env, outBytes, 0, c->frame * 2, (const jbyte *) raw);
    return c->frame * 2;
}
