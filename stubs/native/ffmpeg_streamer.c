/* Stand-in for libStreamerClient, the FFmpeg-based decoder and TS parser behind
 * com.welteren.core.FfmpegIF (not served). It decodes the stand-in camera's pictures (raw I420
 * in an H.264/H.265 NAL unit, see standin_media.h) into I420 or RGB565 of the picture's size,
 * builds the 28-byte frame heads of local recordings, decodes the stand-in AAC (ADTS + PCM), and
 * parses a cloud video segment (camera packets or head-framed frames) into getTsFrame callbacks.
 * It cannot decode real H.264/H.265/AAC: such data fails, as a decoder fails on data it cannot read.
 * native-libs: StreamerClient
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

#include "standin_media.h"

static jobject ts_callback; /* global ref to the FfmpegIF set by initTsCallback */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Picture size of the last video frame parsed from a segment, per device id. */
#define SIZE_SLOTS 16
static struct {
    char did[64];
    int w, h;
} sizes[SIZE_SLOTS];
static int size_next;

static void remember_size(const char *did, int w, int h) {
    pthread_mutex_lock(&lock);
    int slot = -1;
    for (int i = 0; i < SIZE_SLOTS; i++) {
        if (strcmp(sizes[i].did, did) == 0) slot = i;
    }
    if (slot < 0) {
        slot = size_next;
        size_next = (size_next + 1) % SIZE_SLOTS;
        snprintf(sizes[slot].did, sizeof sizes[slot].did, "%s", did);
    }
    sizes[slot].w = w;
    sizes[slot].h = h;
    pthread_mutex_unlock(&lock);
}

/* ---- decoding ------------------------------------------------------------------------------ */

/* Decodes the picture in in[0..inLen) to I420 (rgb == 0) or RGB565 into out. */
static jint decode_into(JNIEnv *env, jbyteArray in, jint inLen, jbyteArray out, jint outCap, jintArray info, int rgb) {
    if (in == NULL || out == NULL) return -1;
    jsize inSize = (*env)->GetArrayLength(env, in);
    jsize outSize = (*env)->GetArrayLength(env, out);
    if (inLen < 0 || inLen > inSize) inLen = inSize;
    if (outCap < 0 || outCap > outSize) outCap = outSize;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    if (src == NULL) return -1;
    int w = 0, h = 0;
    int need = sm_find_picture((const uint8_t *) src, inLen, &w, &h, NULL, 0);
    jint ret = -1;
    if (need > 0) {
        if (info != NULL && (*env)->GetArrayLength(env, info) >= 2) {
            jint wh[2] = {w, h};
            (*env)->SetIntArrayRegion(env, info, 0, 2, wh);
        }
        int outNeed = rgb ? w * h * 2 : need;
        if (outCap >= outNeed) {
            uint8_t *planes = (uint8_t *) malloc((size_t) need);
            if (planes != NULL && sm_find_picture((const uint8_t *) src, inLen, &w, &h, planes, need) == need) {
                jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
                if (dst != NULL) {
                    if (rgb) sm_i420_to_rgb565(planes, w, h, (uint8_t *) dst);
                    else memcpy(dst, planes, (size_t) need);
                    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
                    ret = outNeed;
                }
            }
            free(planes);
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return ret;
}

/* For the calls whose callers do not settle which array is the input: the one holding a picture. */
static int holds_picture(JNIEnv *env, jbyteArray a, jint len) {
    if (a == NULL) return 0;
    jsize size = (*env)->GetArrayLength(env, a);
    if (len < 0 || len > size) len = size;
    jbyte *p = (*env)->GetByteArrayElements(env, a, NULL);
    if (p == NULL) return 0;
    int w, h;
    int ok = sm_find_picture((const uint8_t *) p, len, &w, &h, NULL, 0) > 0;
    (*env)->ReleaseByteArrayElements(env, a, p, JNI_ABORT);
    return ok;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_initTsCallback(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (ts_callback != NULL) (*env)->DeleteGlobalRef(env, ts_callback);
    ts_callback = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_unlock(&lock);
    return 0;
}

/* Version of the stand-in, in FFmpeg's major<<16 | minor<<8 | micro form. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_getffmpegv(JNIEnv *env, jclass cls) {
    return (1 << 16) | (0 << 8) | 0;
}

/* The decoder keeps no state between pictures (every picture is whole), so init and release
 * only succeed; decoding works with or without them, as callers decode before any init. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeInit(JNIEnv *env, jclass cls, jint codecID, jint width, jint height) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeInitWithChannel(JNIEnv *env, jclass cls, jint devType, jint codecID, jint width, jint height) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeInitWithStringChannel(JNIEnv *env, jclass cls, jstring did, jint codecID, jint width, jint height) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeRelease(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeReleaseWithChannel(JNIEnv *env, jclass cls, jint devType) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodeReleaseWithStringChannel(JNIEnv *env, jclass cls, jstring did) {
    return 0;
}

/* I420 out; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_Decoding(JNIEnv *env, jclass cls, jbyteArray dataIn, jint width, jbyteArray dataOut) {
    return decode_into(env, dataIn, -1, dataOut, -1, NULL, 0);
}

/* The snapshot caller passes (output, picture, pictureLength, size) and reads RGB565. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodingNew(JNIEnv *env, jclass cls, jbyteArray a, jbyteArray b, jint len, jintArray info) {
    if (holds_picture(env, b, len)) return decode_into(env, b, len, a, -1, info, 1);
    return decode_into(env, a, len, b, -1, info, 1);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodingNewWithChannel(JNIEnv *env, jclass cls, jint devType, jbyteArray a, jbyteArray b, jint len, jintArray info) {
    if (holds_picture(env, a, len)) return decode_into(env, a, len, b, -1, info, 0);
    return decode_into(env, b, len, a, -1, info, 0);
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodingNewWithStringChannel(JNIEnv *env, jclass cls, jstring did, jbyteArray a, jbyteArray b, jint len, jintArray info) {
    if (holds_picture(env, a, len)) return decode_into(env, a, len, b, -1, info, 0);
    return decode_into(env, b, len, a, -1, info, 0);
}

/* Every caller passes (key, yuvOut, yuvOutSize, frame, frameLength, size): I420 out, size[0..1]
 * = picture width and height, returns the bytes written or -1. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodingNewYUVWithStringChannel(JNIEnv *env, jclass cls, jstring did,
                                                                                   jbyteArray out, jint outSize, jbyteArray in, jint inLen, jintArray info) {
    return decode_into(env, in, inLen, out, outSize, info, 0);
}

/* Reads the picture size of a frame into frameInfo[0..1] without decoding it. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_DecodingSizeWithStringChannel(JNIEnv *env, jclass cls, jstring did, jintArray info,
                                                                                 jbyteArray data, jint len, jint frametype) {
    if (data == NULL || info == NULL || (*env)->GetArrayLength(env, info) < 2) return -1;
    jsize size = (*env)->GetArrayLength(env, data);
    if (len < 0 || len > size) len = size;
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    if (p == NULL) return -1;
    int w = 0, h = 0;
    int need = sm_find_picture((const uint8_t *) p, len, &w, &h, NULL, 0);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
    if (need <= 0) return -1;
    jint wh[2] = {w, h};
    (*env)->SetIntArrayRegion(env, info, 0, 2, wh);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_changeYUV2RGB565(JNIEnv *env, jclass cls, jbyteArray yuv, jbyteArray rgb, jint width, jint height) {
    if (yuv == NULL || rgb == NULL || width <= 0 || height <= 0) return -1;
    if ((*env)->GetArrayLength(env, yuv) < width * height * 3 / 2 || (*env)->GetArrayLength(env, rgb) < width * height * 2) return -1;
    jbyte *src = (*env)->GetByteArrayElements(env, yuv, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, rgb, NULL);
    if (src != NULL && dst != NULL) sm_i420_to_rgb565((const uint8_t *) src, width, height, (uint8_t *) dst);
    if (dst != NULL) (*env)->ReleaseByteArrayElements(env, rgb, dst, 0);
    if (src != NULL) (*env)->ReleaseByteArrayElements(env, yuv, src, JNI_ABORT);
    return src != NULL && dst != NULL ? 0 : -1;
}

JNIEXPORT jbyteArray JNICALL Java_com_welteren_core_FfmpegIF_nativeGetByteArray(JNIEnv *env, jclass cls, jint length) {
    return (*env)->NewByteArray(env, length < 0 ? 0 : length);
}

/* ---- stand-in AAC ------------------------------------------------------------------------------ */

/* Decodes one stand-in AAC frame from input[0..inputSize) into output (PCM). len[0] gets the
 * input bytes used; returns the PCM bytes written, or -1. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_AACAudioDecode(JNIEnv *env, jclass cls, jbyteArray input, jintArray len, jbyteArray output, jint inputSize) {
    if (input == NULL || output == NULL) return -1;
    jsize size = (*env)->GetArrayLength(env, input);
    if (inputSize < 0 || inputSize > size) inputSize = size;
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    if (in == NULL) return -1;
    int off, rate, ch;
    int full = sm_adts_parse((const uint8_t *) in, inputSize, &off, &rate, &ch);
    jint ret = -1;
    if (full > 0 && full <= inputSize) {
        int pcm = full - off;
        if ((*env)->GetArrayLength(env, output) >= pcm) {
            (*env)->SetByteArrayRegion(env, output, 0, pcm, in + off);
            ret = pcm;
        }
        if (len != NULL && (*env)->GetArrayLength(env, len) > 0) {
            jint used = full;
            (*env)->SetIntArrayRegion(env, len, 0, 1, &used);
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_AACAudioDecodeRelease(JNIEnv *env, jclass cls) {
    return 0;
}

/* Decodes a file of stand-in AAC frames into raw PCM. Returns 0, or -1 when a file cannot be
 * opened or holds no frame. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_decodeAACFileToPCM(JNIEnv *env, jclass cls, jstring fileIn, jstring fileOut, jstring opt) {
    if (fileIn == NULL || fileOut == NULL) return -1;
    const char *inPath = (*env)->GetStringUTFChars(env, fileIn, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, fileOut, NULL);
    FILE *in = inPath ? fopen(inPath, "rb") : NULL;
    FILE *out = in && outPath ? fopen(outPath, "wb") : NULL;
    int frames = 0;
    if (in && out) {
        uint8_t head[9];
        uint8_t *buf = (uint8_t *) malloc(8192);
        while (buf && fread(head, 1, 7, in) == 7) {
            int off, rate, ch;
            int full = sm_adts_parse(head, 7, &off, &rate, &ch);
            if (full < 0) {
                /* resync: drop one byte */
                fseek(in, -6, SEEK_CUR);
                continue;
            }
            memcpy(buf, head, 7);
            if (full > 7 && fread(buf + 7, 1, (size_t) full - 7, in) != (size_t) full - 7) break;
            fwrite(buf + off, 1, (size_t) (full - off), out);
            frames++;
        }
        free(buf);
    }
    if (out) fclose(out);
    if (in) fclose(in);
    if (outPath) (*env)->ReleaseStringUTFChars(env, fileOut, outPath);
    if (inPath) (*env)->ReleaseStringUTFChars(env, fileIn, inPath);
    return frames > 0 ? 0 : -1;
}

/* ---- record heads ------------------------------------------------------------------------------ */

/* Callers pass (frameno, frametype, codec, showTime, tv_sec, tv_usec, reserved, length). */
JNIEXPORT jbyteArray JNICALL Java_com_welteren_core_FfmpegIF_P2PtoP6SHead(JNIEnv *env, jclass cls, jint frameno, jint frametype, jint codec,
                                                                      jint showTime, jint tvSec, jint tvUsec, jint reserved, jint length) {
    uint8_t head[SM_P6S_HEAD];
    sm_p6s_head(head, frameno, frametype, codec, showTime, tvSec, tvUsec, reserved, length);
    jbyteArray r = (*env)->NewByteArray(env, SM_P6S_HEAD);
    if (r != NULL) (*env)->SetByteArrayRegion(env, r, 0, SM_P6S_HEAD, (const jbyte *) head);
    return r;
}

/* ---- segment parsing ------------------------------------------------------------------------------ */

static jobject callback_target(JNIEnv *env, jclass cls) {
    jobject target = NULL;
    pthread_mutex_lock(&lock);
    if (ts_callback != NULL) target = (*env)->NewLocalRef(env, ts_callback);
    pthread_mutex_unlock(&lock);
    if (target == NULL) {
        jmethodID gi = (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/welteren/core/FfmpegIF;");
        if (gi != NULL) target = (*env)->CallStaticObjectMethod(env, cls, gi);
        if ((*env)->ExceptionCheck(env)) return NULL;
    }
    return target;
}

static int read_file(const char *path, uint8_t **data, long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return -1;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    uint8_t *buf = n > 0 ? (uint8_t *) malloc((size_t) n) : NULL;
    if (buf == NULL || fread(buf, 1, (size_t) n, f) != (size_t) n) {
        free(buf);
        fclose(f);
        return -1;
    }
    fclose(f);
    *data = buf;
    *size = n;
    return 0;
}

/*
 * Reads every frame of the segment at path and hands each to the callback method (getTsFrame or
 * getTsFrameByRecord): (data, length, did, channel 0, time, ms since the first frame, then the
 * codec id, frame type, frame number and audio sample rate, in the slots TsPlayManager.readStream
 * reads them from). Stand-in AAC is decoded and handed on as PCM (codec 140). Returns 0, or -1
 * when the file cannot be read or holds no frame.
 */
static jint parse_segment(JNIEnv *env, jclass cls, jstring did, jstring path, jlong time, const char *method) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL) return -1;
    uint8_t *buf = NULL;
    long size = 0;
    int rd = read_file(p, &buf, &size);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (rd != 0) return -1;

    jobject target = callback_target(env, cls);
    jmethodID mid = NULL;
    if (target != NULL) {
        jclass tc = (*env)->GetObjectClass(env, target);
        mid = (*env)->GetMethodID(env, tc, method, "([BILjava/lang/String;IJJIIII)V");
        (*env)->DeleteLocalRef(env, tc);
    }
    if (mid == NULL) {
        free(buf);
        return -1;
    }
    const char *didc = did != NULL ? (*env)->GetStringUTFChars(env, did, NULL) : NULL;

    long pos = 0;
    long long first_ms = -1;
    int frames = 0;
    while (pos < size) {
        sm_frame f;
        int r = sm_read_frame(buf + pos, (int) (size - pos > 0x7fffffff ? 0x7fffffff : size - pos), &f);
        if (r == 0) break;
        if (r < 0) {
            pos += r == -1 ? 1 : -r;
            continue;
        }
        pos += r;
        const uint8_t *data = f.data;
        int len = f.len;
        int codec = sm_codec_to_p2p(f.codec);
        int rate = 0;
        int frametype = f.frametype;
        if (!sm_is_video(f.codec)) {
            frametype = 8;
            rate = 8000;
            if (f.codec == SM_CODEC_AAC || f.codec == SM_CODEC_PCM) {
                /* AAC that is not ADTS is the PCM it was decoded to (a recorded segment). */
                int off, ch;
                int full = sm_adts_parse(f.data, f.len, &off, &rate, &ch);
                if (full > 0 && full <= f.len) {
                    data = f.data + off;
                    len = full - off;
                }
                codec = 140;
            }
        } else if (didc != NULL) {
            int w, h;
            if (sm_find_picture(f.data, f.len, &w, &h, NULL, 0) > 0) remember_size(didc, w, h);
        }
        long long ms = sm_frame_ms(&f);
        if (first_ms < 0) first_ms = ms;
        jbyteArray arr = (*env)->NewByteArray(env, len);
        if (arr == NULL) break;
        (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
        (*env)->CallVoidMethod(env, target, mid, arr, (jint) len, did, (jint) 0, (jlong) time, (jlong) (ms - first_ms),
                               (jint) codec, (jint) frametype, (jint) f.frameno, (jint) rate);
        (*env)->DeleteLocalRef(env, arr);
        if ((*env)->ExceptionCheck(env)) {
            /* A failing callback ends the parse; the exception reaches the caller. */
            break;
        }
        frames++;
    }
    if (didc != NULL) (*env)->ReleaseStringUTFChars(env, did, didc);
    (*env)->DeleteLocalRef(env, target);
    free(buf);
    return frames > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_parseTS(JNIEnv *env, jclass cls, jstring did, jint type, jstring path, jlong time) {
    return parse_segment(env, cls, did, path, time, "getTsFrame");
}

JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_parseTSByRecord(JNIEnv *env, jclass cls, jstring did, jint type, jstring path, jlong time) {
    return parse_segment(env, cls, did, path, time, "getTsFrameByRecord");
}

/* size[0..1] = picture size of the last segment parsed for did; -1 when none was. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_parseTSForWidth(JNIEnv *env, jclass cls, jstring did, jintArray size) {
    if (did == NULL || size == NULL || (*env)->GetArrayLength(env, size) < 2) return -1;
    const char *d = (*env)->GetStringUTFChars(env, did, NULL);
    if (d == NULL) return -1;
    jint wh[2] = {0, 0};
    int found = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < SIZE_SLOTS; i++) {
        if (sizes[i].did[0] != 0 && strcmp(sizes[i].did, d) == 0) {
            wh[0] = sizes[i].w;
            wh[1] = sizes[i].h;
            found = 1;
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, did, d);
    if (!found) return -1;
    (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    return 0;
}

/* Checks that the callback object answers to funcName: 0 when it has such a method, else -1. */
JNIEXPORT jint JNICALL Java_com_welteren_core_FfmpegIF_testCallback(JNIEnv *env, jclass cls, jstring funcName, jlong cmd) {
    if (funcName == NULL) return -1;
    jobject target = callback_target(env, cls);
    if (target == NULL) return -1;
    const char *name = (*env)->GetStringUTFChars(env, funcName, NULL);
    jclass tc = (*env)->GetObjectClass(env, target);
    jmethodID mid = name ? (*env)->GetMethodID(env, tc, name, "([BILjava/lang/String;IJJIIII)V") : NULL;
    if (mid == NULL) (*env)->ExceptionClear(env);
    if (name) (*env)->ReleaseStringUTFChars(env, funcName, name);
    (*env)->DeleteLocalRef(env, tc);
    (*env)->DeleteLocalRef(env, target);
    return mid != NULL ? 0 : -1;
}
