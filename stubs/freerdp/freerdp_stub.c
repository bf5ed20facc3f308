/*
 * Stand-in for the native RDP library "freerdp-android2" (an RDP engine that draws a remote
 * desktop; it cannot be had here). It implements the natives com.ralbenia.rdplib.LibFreeRDP calls:
 * a connect answers with the callbacks of a session whose frame is a plain fill of the requested
 * size, each input event and channel message is logged as one line (to standard output, or to the
 * file FREERDP_STUB_LOG names), and the remote agent's side of the custom channels is played. A
 * connect fails, as the library's does, when the host it was given (/v:) cannot be resolved.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_APPS 50

typedef struct {
    int pid;
    int hwnd;
    char name[64];
} app_t;

typedef struct session {
    struct session *next;
    jlong id;
    int used;
    int connected;
    int width;
    int height;
    char user[128];
    char host[256];
    app_t apps[MAX_APPS];
    int app_count;
    int next_hwnd;
} session_t;

static JavaVM *vm;
static jclass lib;
static session_t *sessions; /* every instance made, a slot reused once freed */
static jlong next_id = 1000;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNI_OnLoad(JavaVM *v, void *reserved) {
    vm = v;
    return JNI_VERSION_1_6;
}

static void logline(const char *fmt, ...) {
    const char *path = getenv("FREERDP_STUB_LOG");
    FILE *out = path ? fopen(path, "a") : stdout;
    if (!out) return;
    va_list ap;
    va_start(ap, fmt);
    vfprintf(out, fmt, ap);
    va_end(ap);
    fputc('\n', out);
    if (path) fclose(out); else fflush(out);
}

static session_t *find(jlong id) {
    for (session_t *s = sessions; s; s = s->next)
        if (s->used && s->id == id) return s;
    return NULL;
}

static void remember(JNIEnv *env, jclass cls) {
    if (!lib) lib = (*env)->NewGlobalRef(env, cls);
}

static JNIEnv *attach(void) {
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    return env;
}

static void call(JNIEnv *env, const char *name, const char *sig, ...) {
    jmethodID m = (*env)->GetStaticMethodID(env, lib, name, sig);
    if (!m) {
        (*env)->ExceptionClear(env);
        return;
    }
    va_list ap;
    va_start(ap, sig);
    (*env)->CallStaticVoidMethodV(env, lib, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* Sends one custom-channel message to the client, as the remote agent. */
static void to_client(JNIEnv *env, jlong inst, int type, const unsigned char *data, int len) {
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    call(env, "OnCustomChannelMessage", "(JI[BI)V", inst, type, arr, len);
    (*env)->DeleteLocalRef(env, arr);
}

static void put32(unsigned char *p, int v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

static int get32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | (p[3] << 24);
}

/* A UTF-16LE field as ASCII (enough for the log). */
static void utf16(const unsigned char *p, int bytes, char *out, int size) {
    int n = 0;
    for (int i = 0; i + 1 < bytes && n < size - 1; i += 2) {
        if (!p[i] && !p[i + 1]) break;
        out[n++] = p[i + 1] ? '?' : (char) p[i];
    }
    out[n] = 0;
}

static void tpa(JNIEnv *env, jlong inst, int cmd, int value) {
    unsigned char m[12];
    put32(m, 12); put32(m + 4, cmd); put32(m + 8, value);
    to_client(env, inst, 2, m, 12);
}

static void running_apps(JNIEnv *env, jlong inst, session_t *s) {
    int len = 12 + s->app_count * (8 + 64 + 520);
    unsigned char *m = calloc(1, len);
    put32(m, len); put32(m + 4, 1017); put32(m + 8, s->app_count);
    unsigned char *p = m + 12;
    for (int i = 0; i < s->app_count; i++, p += 8 + 64 + 520) {
        put32(p, s->apps[i].pid);
        put32(p + 4, s->apps[i].hwnd);
        for (int c = 0; s->apps[i].name[c] && c < 31; c++) p[8 + 2 * c] = s->apps[i].name[c];
        for (int c = 0; s->apps[i].name[c] && c < 259; c++) p[72 + 2 * c] = s->apps[i].name[c];
    }
    to_client(env, inst, 2, m, len);
    free(m);
}

typedef struct message {
    jlong inst;
    int type;
    int len;
    unsigned char *data;
    struct message *next;
} message_t;

static message_t *queue_head, *queue_tail;
static pthread_mutex_t queue_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t queue_ready = PTHREAD_COND_INITIALIZER;
static int agent_started;

static void answer(JNIEnv *env, message_t *msg);

/* The remote agent: takes the client's messages in order, logs each one and answers it. */
static void *agent(void *arg) {
    JNIEnv *env = attach();
    for (;;) {
        pthread_mutex_lock(&queue_lock);
        while (!queue_head) pthread_cond_wait(&queue_ready, &queue_lock);
        message_t *msg = queue_head;
        queue_head = msg->next;
        if (!queue_head) queue_tail = NULL;
        pthread_mutex_unlock(&queue_lock);
        answer(env, msg);
    }
    return NULL;
}

static void answer(JNIEnv *env, message_t *msg) {
    usleep(20000);
    pthread_mutex_lock(&lock);
    session_t *s = find(msg->inst);
    pthread_mutex_unlock(&lock);
    const unsigned char *d = msg->data;
    if (msg->type == 2 && msg->len >= 8) {
        int cmd = get32(d + 4);
        int value = msg->len >= 12 ? get32(d + 8) : 0;
        if (cmd == 954 && msg->len >= 3084) {
            char path[260];
            utf16(d + 12, 1024, path, sizeof path);
            logline("channel 2 cmd 954 app %d path %s", value, path);
            if (s && s->app_count < MAX_APPS) {
                app_t *a = &s->apps[s->app_count++];
                a->pid = 4000 + s->next_hwnd;
                a->hwnd = 0x10000 + s->next_hwnd++;
                const char *base = strrchr(path, '/');
                snprintf(a->name, sizeof a->name, "%s", base ? base + 1 : path);
            }
            tpa(env, msg->inst, 1003, 0);
        } else {
            logline("channel 2 cmd %d value %d", cmd, value);
            if (cmd == 970 && s) {
                running_apps(env, msg->inst, s);
            } else if (cmd == 969 && s) {
                for (int i = 0; i < s->app_count; i++) {
                    if (s->apps[i].hwnd == value) {
                        s->apps[i] = s->apps[--s->app_count];
                        break;
                    }
                }
                tpa(env, msg->inst, 1016, 0);
            } else if (cmd == 951) {
                if (s) s->app_count = 0;
                tpa(env, msg->inst, 1000, 0);
            } else if (cmd == 960) {
                tpa(env, msg->inst, 1009, 0);
            }
        }
    } else if (msg->type == 5 && msg->len >= 12) {
        char user[64] = "";
        if (msg->len >= 180) utf16(d + 52, 128, user, sizeof user);
        logline("channel 5 type %d seq %d user %s", d[3], get32(d + 4), user);
    } else if (msg->type == 1 && msg->len >= 4) {
        logline("channel 1 cmd %d len %d", get32(d), msg->len);
    } else {
        logline("channel %d len %d", msg->type, msg->len);
    }
    free(msg->data);
    free(msg);
}

/* The session thread: the connect callbacks, the first frame, then the agent's logon messages. */
static void *session_thread(void *arg) {
    jlong inst = *(jlong *) arg;
    free(arg);
    JNIEnv *env = attach();
    pthread_mutex_lock(&lock);
    session_t *s = find(inst);
    int w = s ? s->width : 0, h = s ? s->height : 0;
    char host[256];
    snprintf(host, sizeof host, "%s", s ? s->host : "");
    pthread_mutex_unlock(&lock);
    call(env, "OnPreConnect", "(J)V", inst);
    struct addrinfo *addr = NULL;
    if (getaddrinfo(host, NULL, NULL, &addr) != 0) {
        logline("connect %lld failed: host %s not found", (long long) inst, host);
        call(env, "OnConnectionFailure", "(J)V", inst);
        (*vm)->DetachCurrentThread(vm);
        return NULL;
    }
    freeaddrinfo(addr);
    call(env, "OnSettingsChanged", "(JIII)V", inst, w, h, 16);
    call(env, "OnConnectionSuccess", "(J)V", inst);
    call(env, "OnGraphicsUpdate", "(JIIII)V", inst, 0, 0, w, h);
    usleep(300000);
    tpa(env, inst, 900, 0);
    unsigned char req[12] = {'$', 'V', 0, 1};
    put32(req + 4, 100);
    to_client(env, inst, 5, req, 12);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void *end_thread(void *arg) {
    jlong inst = *(jlong *) arg;
    free(arg);
    JNIEnv *env = attach();
    call(env, "OnDisconnecting", "(JI)V", inst, 0);
    call(env, "OnDisconnected", "(J)V", inst);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void start(void *(*fn)(void *), jlong inst) {
    jlong *arg = malloc(sizeof(jlong));
    *arg = inst;
    pthread_t t;
    pthread_create(&t, NULL, fn, arg);
    pthread_detach(t);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_com_ralbenia_rdplib_LibFreeRDP_##name

NATIVE(jlong, freerdp_1new)(JNIEnv *env, jclass cls, jobject context) {
    remember(env, cls);
    pthread_mutex_lock(&lock);
    session_t *s = sessions;
    while (s && s->used) s = s->next;
    if (!s) {
        s = malloc(sizeof *s);
        s->next = sessions;
        sessions = s;
    }
    session_t *next = s->next;
    memset(s, 0, sizeof *s);
    s->next = next;
    s->used = 1;
    jlong id = s->id = next_id++;
    pthread_mutex_unlock(&lock);
    return id;
}

NATIVE(void, freerdp_1free)(JNIEnv *env, jclass cls, jlong inst) {
    pthread_mutex_lock(&lock);
    session_t *s = find(inst);
    if (s) s->used = 0;
    pthread_mutex_unlock(&lock);
}

NATIVE(jstring, freerdp_1get_1version)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
NATIVE(jstring, freerdp_1get_1jni_1version)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "stand-in"); }
NATIVE(jstring, freerdp_1get_1build_1revision)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "0"); }
NATIVE(jstring, freerdp_1get_1build_1date)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, __DATE__); }
NATIVE(jstring, freerdp_1get_1build_1config)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
NATIVE(void, freerdp_1set_1log_1level)(JNIEnv *env, jclass cls, jstring tag, jint level) {}
NATIVE(jboolean, freerdp_1load_1customchannel)(JNIEnv *env, jclass cls, jlong inst, jint type) { return JNI_TRUE; }

static jboolean parse(JNIEnv *env, jlong inst, jobjectArray args) {
    pthread_mutex_lock(&lock);
    session_t *s = find(inst);
    int n = (*env)->GetArrayLength(env, args);
    for (int i = 0; s && i < n; i++) {
        jstring js = (*env)->GetObjectArrayElement(env, args, i);
        const char *a = (*env)->GetStringUTFChars(env, js, NULL);
        if (strncmp(a, "/size:", 6) == 0) sscanf(a + 6, "%dx%d", &s->width, &s->height);
        if (strncmp(a, "/u:", 3) == 0) snprintf(s->user, sizeof s->user, "%s", a + 3);
        if (strncmp(a, "/v:", 3) == 0) snprintf(s->host, sizeof s->host, "%s", a + 3);
        (*env)->ReleaseStringUTFChars(env, js, a);
        (*env)->DeleteLocalRef(env, js);
    }
    if (s && (s->width <= 0 || s->height <= 0)) {
        s->width = 1024;
        s->height = 768;
    }
    pthread_mutex_unlock(&lock);
    return s ? JNI_TRUE : JNI_FALSE;
}

NATIVE(jboolean, freerdp_1parse_1arguments1)(JNIEnv *env, jclass cls, jlong inst, jobjectArray args) {
    return parse(env, inst, args);
}

NATIVE(jboolean, freerdp_1parse_1arguments2)(JNIEnv *env, jclass cls, jlong inst, jobjectArray args,
                                              jboolean gateway, jstring gatewayHost, jint gatewayPort) {
    return parse(env, inst, args);
}

NATIVE(jboolean, freerdp_1connect)(JNIEnv *env, jclass cls, jlong inst) {
    remember(env, cls);
    pthread_mutex_lock(&lock);
    session_t *s = find(inst);
    if (s) s->connected = 1;
    pthread_mutex_unlock(&lock);
    if (!s) return JNI_FALSE;
    logline("connect %lld %dx%d user %s", (long long) inst, s->width, s->height, s->user);
    start(session_thread, inst);
    return JNI_TRUE;
}

NATIVE(jboolean, freerdp_1disconnect)(JNIEnv *env, jclass cls, jlong inst) {
    pthread_mutex_lock(&lock);
    session_t *s = find(inst);
    int was_connected = s && s->connected;
    if (s) s->connected = 0;
    pthread_mutex_unlock(&lock);
    if (!was_connected) return JNI_FALSE;
    logline("disconnect %lld", (long long) inst);
    start(end_thread, inst);
    return JNI_TRUE;
}

NATIVE(void, freerdp_1send_1resize)(JNIEnv *env, jclass cls, jlong inst, jint width, jint height) {
    pthread_mutex_lock(&lock);
    session_t *s = find(inst);
    if (s) {
        s->width = width;
        s->height = height;
    }
    pthread_mutex_unlock(&lock);
    if (!s) return;
    logline("resize %lld %dx%d", (long long) inst, width, height);
    call(env, "OnGraphicsResize", "(JIII)V", inst, width, height, 16);
}

/* Copies the frame (a plain fill) into the Java bitmap. */
NATIVE(jboolean, freerdp_1update_1graphics)(JNIEnv *env, jclass cls, jlong inst, jobject bitmap, jint x, jint y, jint w, jint h) {
    if (!find(inst) || w <= 0 || h <= 0) return JNI_FALSE;
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (int i = 0; i < w * h; i++) p[i] = (jint) 0xFF1565C0;
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
    jclass bc = (*env)->GetObjectClass(env, bitmap);
    jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, set, pixels, 0, w, x, y, w, h);
    (*env)->DeleteLocalRef(env, pixels);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

NATIVE(jboolean, freerdp_1send_1cursor_1event)(JNIEnv *env, jclass cls, jlong inst, jint x, jint y, jint flags) {
    logline("cursor %d %d 0x%04x", x, y, flags);
    return JNI_TRUE;
}

NATIVE(jboolean, freerdp_1send_1key_1event)(JNIEnv *env, jclass cls, jlong inst, jint code, jboolean down) {
    logline("key %d %s", code, down ? "down" : "up");
    return JNI_TRUE;
}

NATIVE(jboolean, freerdp_1send_1unicodekey_1event)(JNIEnv *env, jclass cls, jlong inst, jint code, jboolean down) {
    logline("unicode %d %s", code, down ? "down" : "up");
    return JNI_TRUE;
}

NATIVE(jboolean, freerdp_1send_1clipboard_1data)(JNIEnv *env, jclass cls, jlong inst, jstring data) {
    return JNI_TRUE;
}

NATIVE(void, freerdp_1send_1customchannel)(JNIEnv *env, jclass cls, jlong inst, jint type, jbyteArray buff, jlong len) {
    remember(env, cls);
    message_t *msg = malloc(sizeof *msg);
    msg->inst = inst;
    msg->type = type;
    msg->len = (int) len;
    msg->data = malloc(len > 0 ? len : 1);
    (*env)->GetByteArrayRegion(env, buff, 0, (jsize) len, (jbyte *) msg->data);
    msg->next = NULL;
    pthread_mutex_lock(&queue_lock);
    if (queue_tail) queue_tail->next = msg; else queue_head = msg;
    queue_tail = msg;
    if (!agent_started) {
        agent_started = 1;
        pthread_t t;
        pthread_create(&t, NULL, agent, NULL);
        pthread_detach(t);
    }
    pthread_cond_signal(&queue_ready);
    pthread_mutex_unlock(&queue_lock);
}
