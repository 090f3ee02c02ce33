/* Stand-in for libstreamparse, the cloud-recording stream parser behind
 * com.welteren.core.ObsStreamParse (not served). A parser takes the downloaded stream in pieces of
 * any size (camera packets or head-framed frames, see standin_media.h) and hands each whole frame
 * to ObsStreamParse.getFrame as a 28-byte frame head followed by the data, with the parser's index
 * (the channel it was created with) as type. Frames are handed on in the thread that calls input.
 * native-libs: streamparse
 */
#include <jni.h>
#include <pthread.h>

#include "standin_media.h"

typedef struct parser {
    int index;
    uint8_t *buf;
    int len, cap;
    long long first_ms; /* for the showTime of frames that arrive without one */
    struct parser *next;
} parser;

static parser *parsers;
static jobject callback; /* global ref to the ObsStreamParse set by initCallback */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static parser *find(int index) {
    for (parser *p = parsers; p != NULL; p = p->next) {
        if (p->index == index) return p;
    }
    return NULL;
}

static int drop(int index) {
    parser **pp = &parsers;
    while (*pp != NULL) {
        if ((*pp)->index == index) {
            parser *p = *pp;
            *pp = p->next;
            free(p->buf);
            free(p);
            return 0;
        }
        pp = &(*pp)->next;
    }
    return -1;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_initialize(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_initCallback(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Returns {0, index}: the parser is known by the channel it is created with; creating it again
 * starts it afresh. */
JNIEXPORT jintArray JNICALL Java_com_welteren_core_ObsStreamParse_createStreamParse(JNIEnv *env, jclass cls, jint channel, jstring filePath) {
    jint r[2] = {-1, channel};
    pthread_mutex_lock(&lock);
    drop(channel);
    parser *p = (parser *) calloc(1, sizeof(parser));
    if (p != NULL) {
        p->index = channel;
        p->first_ms = -1;
        p->next = parsers;
        parsers = p;
        r[0] = 0;
    }
    pthread_mutex_unlock(&lock);
    jintArray arr = (*env)->NewIntArray(env, 2);
    if (arr != NULL) (*env)->SetIntArrayRegion(env, arr, 0, 2, r);
    return arr;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_destroy(JNIEnv *env, jclass cls, jint index) {
    pthread_mutex_lock(&lock);
    int r = drop(index);
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_release(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    while (parsers != NULL) drop(parsers->index);
    if (callback != NULL) {
        (*env)->DeleteGlobalRef(env, callback);
        callback = NULL;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

typedef struct {
    uint8_t *bytes; /* head + data */
    int len;
    sm_frame f;
} out_frame;

/*
 * Appends data[0..len) (callers pass the byte count as the third argument) to the parser's
 * buffer and hands every whole frame to getFrame. Returns the number of frames handed on, or -1
 * for an unknown parser.
 */
JNIEXPORT jint JNICALL Java_com_welteren_core_ObsStreamParse_input(JNIEnv *env, jclass cls, jint index, jbyteArray data, jint len) {
    if (data == NULL) return -1;
    jsize size = (*env)->GetArrayLength(env, data);
    if (len < 0 || len > size) len = size;

    /* Cut the frames out under the lock, call Java without it (a callback may block or call back). */
    out_frame *frames = NULL;
    int count = 0, cap = 0;
    pthread_mutex_lock(&lock);
    parser *p = find(index);
    if (p == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    if (p->len + len > p->cap) {
        int ncap = p->cap ? p->cap : 65536;
        while (ncap < p->len + len) ncap *= 2;
        uint8_t *nb = (uint8_t *) realloc(p->buf, (size_t) ncap);
        if (nb == NULL) {
            pthread_mutex_unlock(&lock);
            return -1;
        }
        p->buf = nb;
        p->cap = ncap;
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) (p->buf + p->len));
    p->len += len;
    int pos = 0;
    while (pos < p->len) {
        sm_frame f;
        int r = sm_read_frame(p->buf + pos, p->len - pos, &f);
        if (r == 0) break;
        if (r < 0) {
            pos += r == -1 ? 1 : -r;
            continue;
        }
        pos += r;
        long long ms = sm_frame_ms(&f);
        if (p->first_ms < 0) p->first_ms = ms;
        if (f.show_time == 0) f.show_time = 90000 + (int) ((ms - p->first_ms) * 90);
        if (count == cap) {
            cap = cap ? cap * 2 : 8;
            out_frame *nf = (out_frame *) realloc(frames, sizeof(out_frame) * (size_t) cap);
            if (nf == NULL) break;
            frames = nf;
        }
        out_frame *o = &frames[count];
        o->len = SM_P6S_HEAD + f.len;
        o->bytes = (uint8_t *) malloc((size_t) o->len);
        if (o->bytes == NULL) break;
        sm_p6s_head(o->bytes, f.frameno, f.frametype, f.codec, f.show_time, f.tv_sec, f.tv_usec, f.reserved, f.len);
        memcpy(o->bytes + SM_P6S_HEAD, f.data, (size_t) f.len);
        o->f = f;
        o->f.data = NULL;
        count++;
    }
    memmove(p->buf, p->buf + pos, (size_t) (p->len - pos));
    p->len -= pos;
    jobject target = callback != NULL ? (*env)->NewLocalRef(env, callback) : NULL;
    pthread_mutex_unlock(&lock);

    if (target == NULL && count > 0) {
        jmethodID gi = (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/welteren/core/ObsStreamParse;");
        if (gi != NULL) target = (*env)->CallStaticObjectMethod(env, cls, gi);
    }
    jmethodID mid = NULL;
    if (target != NULL) {
        jclass tc = (*env)->GetObjectClass(env, target);
        mid = (*env)->GetMethodID(env, tc, "getFrame", "([BIIIIIICC)V");
        (*env)->DeleteLocalRef(env, tc);
    }
    int handed = 0;
    for (int i = 0; i < count; i++) {
        out_frame *o = &frames[i];
        if (mid != NULL && !(*env)->ExceptionCheck(env)) {
            jbyteArray arr = (*env)->NewByteArray(env, o->len);
            if (arr != NULL) {
                (*env)->SetByteArrayRegion(env, arr, 0, o->len, (const jbyte *) o->bytes);
                (*env)->CallVoidMethod(env, target, mid, arr, (jint) o->len, (jint) index, (jint) o->f.frameno, (jint) o->f.tv_sec,
                                       (jint) o->f.tv_usec, (jint) o->f.show_time, (jchar) o->f.frametype, (jchar) o->f.codec);
                (*env)->DeleteLocalRef(env, arr);
                handed++;
            }
        }
        free(o->bytes);
    }
    free(frames);
    if (target != NULL) (*env)->DeleteLocalRef(env, target);
    return handed;
}
