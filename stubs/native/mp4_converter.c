/* Stand-in for libconverter, the recording-to-MP4 converter behind com.welteren.core.Mp4V2Converter
 * (mp4v2 + faac/fdk-aac, not served). createFile reads a local recording (.prv: file head, then
 * 28-byte frame heads and data; camera packets are read too, see standin_media.h) on a worker
 * thread and writes its frames into an MP4 file: the video access units as an H.265 ('hev1') or
 * H.264 ('avc3') track, G.711 audio as a 'ulaw'/'alaw' track, PCM (and the stand-in AAC, decoded)
 * as 'sowt'. It re-encodes nothing. Progress goes to Mp4V2Converter.onProgress (0..100); 100 comes
 * once the file is closed, or after a failure with no file left, which callers report as a failure.
 * native-libs: converter
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <unistd.h>

#include "standin_media.h"

/* ---- growing byte buffer with box helpers ----------------------------------------------------- */

typedef struct {
    uint8_t *d;
    size_t len, cap;
    int err;
} bbuf;

static void bb_need(bbuf *b, size_t n) {
    if (b->err || b->len + n <= b->cap) return;
    size_t cap = b->cap ? b->cap : 4096;
    while (cap < b->len + n) cap *= 2;
    uint8_t *d = (uint8_t *) realloc(b->d, cap);
    if (d == NULL) {
        b->err = 1;
        return;
    }
    b->d = d;
    b->cap = cap;
}

static void bb_bytes(bbuf *b, const void *p, size_t n) {
    bb_need(b, n);
    if (b->err) return;
    memcpy(b->d + b->len, p, n);
    b->len += n;
}

static void bb_u8(bbuf *b, uint32_t v) {
    uint8_t x = (uint8_t) v;
    bb_bytes(b, &x, 1);
}

static void bb_u16(bbuf *b, uint32_t v) {
    uint8_t x[2] = {(uint8_t) (v >> 8), (uint8_t) v};
    bb_bytes(b, x, 2);
}

static void bb_u32(bbuf *b, uint32_t v) {
    uint8_t x[4] = {(uint8_t) (v >> 24), (uint8_t) (v >> 16), (uint8_t) (v >> 8), (uint8_t) v};
    bb_bytes(b, x, 4);
}

static void bb_u64(bbuf *b, uint64_t v) {
    bb_u32(b, (uint32_t) (v >> 32));
    bb_u32(b, (uint32_t) v);
}

static void bb_zero(bbuf *b, size_t n) {
    bb_need(b, n);
    if (b->err) return;
    memset(b->d + b->len, 0, n);
    b->len += n;
}

static size_t box_open(bbuf *b, const char *type) {
    size_t at = b->len;
    bb_u32(b, 0);
    bb_bytes(b, type, 4);
    return at;
}

static size_t fullbox_open(bbuf *b, const char *type, int version, uint32_t flags) {
    size_t at = box_open(b, type);
    bb_u32(b, ((uint32_t) version << 24) | flags);
    return at;
}

static void box_close(bbuf *b, size_t at) {
    if (b->err) return;
    uint32_t n = (uint32_t) (b->len - at);
    b->d[at] = (uint8_t) (n >> 24);
    b->d[at + 1] = (uint8_t) (n >> 16);
    b->d[at + 2] = (uint8_t) (n >> 8);
    b->d[at + 3] = (uint8_t) n;
}

static void bb_matrix(bbuf *b) {
    static const uint32_t m[9] = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
    for (int i = 0; i < 9; i++) bb_u32(b, m[i]);
}

/* ---- tracks ---------------------------------------------------------------------------------- */

typedef struct {
    uint64_t *off;   /* chunk offsets: one chunk per frame */
    uint32_t *size;  /* video: sample sizes; audio: samples in the chunk */
    int64_t *time;   /* video: 90 kHz time of each sample */
    uint8_t *key;
    int n, cap, err;
} track;

static void track_add(track *t, uint64_t off, uint32_t size, int64_t time, int key) {
    if (t->err) return;
    if (t->n == t->cap) {
        int cap = t->cap ? t->cap * 2 : 256;
        uint64_t *o = (uint64_t *) realloc(t->off, sizeof(uint64_t) * (size_t) cap);
        if (o != NULL) t->off = o;
        uint32_t *s = (uint32_t *) realloc(t->size, sizeof(uint32_t) * (size_t) cap);
        if (s != NULL) t->size = s;
        int64_t *tm = (int64_t *) realloc(t->time, sizeof(int64_t) * (size_t) cap);
        if (tm != NULL) t->time = tm;
        uint8_t *k = (uint8_t *) realloc(t->key, (size_t) cap);
        if (k != NULL) t->key = k;
        if (o == NULL || s == NULL || tm == NULL || k == NULL) {
            t->err = 1;
            return;
        }
        t->cap = cap;
    }
    t->off[t->n] = off;
    t->size[t->n] = size;
    t->time[t->n] = time;
    t->key[t->n] = (uint8_t) key;
    t->n++;
}

static void track_free(track *t) {
    free(t->off);
    free(t->size);
    free(t->time);
    free(t->key);
}

static void write_stco(bbuf *b, const track *t) {
    int wide = t->n > 0 && t->off[t->n - 1] > 0xFFFFFFFFu;
    size_t at = fullbox_open(b, wide ? "co64" : "stco", 0, 0);
    bb_u32(b, (uint32_t) t->n);
    for (int i = 0; i < t->n; i++) {
        if (wide) bb_u64(b, t->off[i]);
        else bb_u32(b, (uint32_t) t->off[i]);
    }
    box_close(b, at);
}

static void write_dinf(bbuf *b) {
    size_t dinf = box_open(b, "dinf");
    size_t dref = fullbox_open(b, "dref", 0, 0);
    bb_u32(b, 1);
    size_t url = fullbox_open(b, "url ", 0, 1);
    box_close(b, url);
    box_close(b, dref);
    box_close(b, dinf);
}

static void write_tkhd(bbuf *b, int id, uint32_t duration_ms, int audio, int w, int h) {
    size_t at = fullbox_open(b, "tkhd", 0, 3);
    bb_u32(b, 0);
    bb_u32(b, 0);
    bb_u32(b, (uint32_t) id);
    bb_u32(b, 0);
    bb_u32(b, duration_ms);
    bb_zero(b, 8);
    bb_u16(b, 0);
    bb_u16(b, 0);
    bb_u16(b, audio ? 0x0100 : 0);
    bb_u16(b, 0);
    bb_matrix(b);
    bb_u32(b, (uint32_t) w << 16);
    bb_u32(b, (uint32_t) h << 16);
    box_close(b, at);
}

static void write_mdhd_hdlr(bbuf *b, uint32_t timescale, uint64_t duration, const char *handler, const char *name) {
    size_t at = fullbox_open(b, "mdhd", 0, 0);
    bb_u32(b, 0);
    bb_u32(b, 0);
    bb_u32(b, timescale);
    bb_u32(b, (uint32_t) duration);
    bb_u16(b, 0x55C4); /* "und" */
    bb_u16(b, 0);
    box_close(b, at);
    at = fullbox_open(b, "hdlr", 0, 0);
    bb_u32(b, 0);
    bb_bytes(b, handler, 4);
    bb_zero(b, 12);
    bb_bytes(b, name, strlen(name) + 1);
    box_close(b, at);
}

/* ---- codec configuration --------------------------------------------------------------------- */

#define MAX_PS 3
typedef struct {
    uint8_t *nal[MAX_PS]; /* VPS, SPS, PPS (H.264: SPS, PPS), as they appear in the stream */
    int len[MAX_PS];
} param_sets;

static void keep_param_sets(param_sets *ps, const uint8_t *d, int len, int hevc) {
    int i = 0;
    while (i + 3 < len) {
        int sc = sm_start_code(d, i, len);
        if (sc == 0) {
            i++;
            continue;
        }
        int nal = i + sc;
        int next = sm_next_start_code(d, nal, len);
        int slot = -1;
        if (nal < len) {
            if (hevc) {
                int type = (d[nal] >> 1) & 0x3f;
                if (type >= 32 && type <= 34) slot = type - 32;
            } else {
                int type = d[nal] & 0x1f;
                if (type == 7 || type == 8) slot = type - 7;
            }
        }
        if (slot >= 0 && ps->nal[slot] == NULL && next > nal) {
            ps->nal[slot] = (uint8_t *) malloc((size_t) (next - nal));
            if (ps->nal[slot] != NULL) {
                memcpy(ps->nal[slot], d + nal, (size_t) (next - nal));
                ps->len[slot] = next - nal;
            }
        }
        i = next;
    }
}

static void write_hvcc(bbuf *b, const param_sets *ps) {
    uint8_t ptl[13] = {0};
    if (ps->nal[1] != NULL && ps->len[1] > 2) sm_unescape(ps->nal[1] + 2, ps->len[1] - 2, ptl, 13);
    size_t at = box_open(b, "hvcC");
    bb_u8(b, 1);
    bb_bytes(b, ptl + 1, 12); /* profile space/tier/idc, compatibility, constraints, level */
    bb_u16(b, 0xF000);
    bb_u8(b, 0xFC);
    bb_u8(b, 0xFD); /* 4:2:0 */
    bb_u8(b, 0xF8);
    bb_u8(b, 0xF8);
    bb_u16(b, 0);
    bb_u8(b, (1 << 3) | (1 << 2) | 3); /* one temporal layer, nested, 4-byte lengths */
    int arrays = 0;
    for (int i = 0; i < MAX_PS; i++) arrays += ps->nal[i] != NULL;
    bb_u8(b, (uint32_t) arrays);
    for (int i = 0; i < MAX_PS; i++) {
        if (ps->nal[i] == NULL) continue;
        bb_u8(b, (uint32_t) (32 + i)); /* not complete: sets may also come in the samples */
        bb_u16(b, 1);
        bb_u16(b, (uint32_t) ps->len[i]);
        bb_bytes(b, ps->nal[i], (size_t) ps->len[i]);
    }
    box_close(b, at);
}

static void write_avcc(bbuf *b, const param_sets *ps) {
    const uint8_t *sps = ps->nal[0];
    size_t at = box_open(b, "avcC");
    bb_u8(b, 1);
    bb_u8(b, sps != NULL && ps->len[0] > 3 ? sps[1] : 66);
    bb_u8(b, sps != NULL && ps->len[0] > 3 ? sps[2] : 0);
    bb_u8(b, sps != NULL && ps->len[0] > 3 ? sps[3] : 30);
    bb_u8(b, 0xFF);
    bb_u8(b, 0xE0 | (sps != NULL ? 1 : 0));
    if (sps != NULL) {
        bb_u16(b, (uint32_t) ps->len[0]);
        bb_bytes(b, sps, (size_t) ps->len[0]);
    }
    bb_u8(b, ps->nal[1] != NULL ? 1 : 0);
    if (ps->nal[1] != NULL) {
        bb_u16(b, (uint32_t) ps->len[1]);
        bb_bytes(b, ps->nal[1], (size_t) ps->len[1]);
    }
    box_close(b, at);
}

/* ---- jobs ------------------------------------------------------------------------------------ */

typedef struct job {
    int ref;
    int stream;             /* created by createStream: frames fed by inputStream */
    char *src, *des;
    int sample_rate;
    volatile int cancelled;
    int running, destroyed;
    jclass cls;             /* global ref to Mp4V2Converter */
    uint8_t *buf;           /* stream jobs: bytes not yet a whole frame */
    int len, cap;
    long long first_ms;
    struct job *next;
} job;

static JavaVM *jvm;
static job *jobs;
static int next_ref = 1;
static jobject callback; /* global ref to the Mp4V2Converter set by initCallback */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void job_free(JNIEnv *env, job *j) {
    if (j->cls != NULL) (*env)->DeleteGlobalRef(env, j->cls);
    free(j->src);
    free(j->des);
    free(j->buf);
    free(j);
}

/* Unlinks the job; returns it, or NULL. Call with the lock held. */
static job *unlink_job(int ref) {
    for (job **jp = &jobs; *jp != NULL; jp = &(*jp)->next) {
        if ((*jp)->ref == ref) {
            job *j = *jp;
            *jp = j->next;
            return j;
        }
    }
    return NULL;
}

static jobject callback_target(JNIEnv *env, jclass cls) {
    jobject target = NULL;
    pthread_mutex_lock(&lock);
    if (callback != NULL) target = (*env)->NewLocalRef(env, callback);
    pthread_mutex_unlock(&lock);
    if (target == NULL) {
        jmethodID gi = (*env)->GetStaticMethodID(env, cls, "getInstance", "()Lcom/welteren/core/Mp4V2Converter;");
        if (gi != NULL) target = (*env)->CallStaticObjectMethod(env, cls, gi);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            target = NULL;
        }
    }
    return target;
}

static void report(JNIEnv *env, job *j, double progress) {
    jobject target = callback_target(env, j->cls);
    if (target == NULL) return;
    jclass tc = (*env)->GetObjectClass(env, target);
    jmethodID mid = (*env)->GetMethodID(env, tc, "onProgress", "(ID)V");
    if (mid != NULL) (*env)->CallVoidMethod(env, target, mid, (jint) j->ref, (jdouble) progress);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, tc);
    (*env)->DeleteLocalRef(env, target);
}

/*
 * The caller registers the job's paths (setSrcPath/setDesPath) after createFile returns, and
 * onProgress drops events for a job without them; so the worker waits (at most 3 s) until the
 * destination path is registered before it reports anything.
 */
static void wait_registered(JNIEnv *env, job *j) {
    jobject target = callback_target(env, j->cls);
    if (target == NULL) return;
    jclass tc = (*env)->GetObjectClass(env, target);
    jfieldID fid = (*env)->GetFieldID(env, tc, "desPathMap", "Ljava/util/Map;");
    jclass mapc = (*env)->FindClass(env, "java/util/Map");
    jclass intc = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID contains = mapc ? (*env)->GetMethodID(env, mapc, "containsKey", "(Ljava/lang/Object;)Z") : NULL;
    jmethodID valueOf = intc ? (*env)->GetStaticMethodID(env, intc, "valueOf", "(I)Ljava/lang/Integer;") : NULL;
    if (fid != NULL && contains != NULL && valueOf != NULL) {
        jobject key = (*env)->CallStaticObjectMethod(env, intc, valueOf, (jint) j->ref);
        for (int i = 0; i < 300 && !j->cancelled; i++) {
            jobject map = (*env)->GetObjectField(env, target, fid);
            jboolean has = map != NULL && (*env)->CallBooleanMethod(env, map, contains, key);
            if (map != NULL) (*env)->DeleteLocalRef(env, map);
            if (has || (*env)->ExceptionCheck(env)) break;
            usleep(10000);
        }
        if (key != NULL) (*env)->DeleteLocalRef(env, key);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    if (mapc) (*env)->DeleteLocalRef(env, mapc);
    if (intc) (*env)->DeleteLocalRef(env, intc);
    (*env)->DeleteLocalRef(env, tc);
    (*env)->DeleteLocalRef(env, target);
}

/* Writes the recording's frames into the MP4 at des; returns 0, or -1 when nothing was written. */
static int convert(JNIEnv *env, job *j) {
    FILE *in = fopen(j->src, "rb");
    if (in == NULL) return -1;
    fseek(in, 0, SEEK_END);
    long total = ftell(in);
    fseek(in, 0, SEEK_SET);
    FILE *out = fopen(j->des, "wb");
    if (out == NULL) {
        fclose(in);
        return -1;
    }

    bbuf head = {0};
    size_t ftyp = box_open(&head, "ftyp");
    bb_bytes(&head, "isom", 4);
    bb_u32(&head, 0x200);
    bb_bytes(&head, "isomiso2mp41", 12);
    box_close(&head, ftyp);
    bb_u32(&head, 1); /* mdat with a 64-bit size, patched at the end */
    bb_bytes(&head, "mdat", 4);
    bb_u64(&head, 0);
    fwrite(head.d, 1, head.len, out);
    uint64_t pos_out = head.len;
    uint64_t mdat_at = head.len - 16;
    free(head.d);

    track video = {0}, audio = {0};
    param_sets ps = {{0}, {0}};
    int vcodec = -1, acodec = -1, width = 0, height = 0, arate = 8000, abytes = 1;
    long long first_ms = -1;
    uint8_t *buf = NULL;
    int blen = 0, bcap = 0, eof = 0;
    long consumed = 0;
    int last_pct = 0;
    bbuf sample = {0};

    int rpos = 0;
    for (;;) {
        sm_frame f;
        int r = blen > rpos ? sm_read_frame(buf + rpos, blen - rpos, &f) : 0;
        if (r == 0) {
            if (eof) break;
            if (rpos > 0) {
                memmove(buf, buf + rpos, (size_t) (blen - rpos));
                blen -= rpos;
                rpos = 0;
            }
            if (blen == bcap) {
                int ncap = bcap ? bcap * 2 : 1 << 20;
                uint8_t *nb = (uint8_t *) realloc(buf, (size_t) ncap);
                if (nb == NULL) break;
                buf = nb;
                bcap = ncap;
            }
            size_t got = fread(buf + blen, 1, (size_t) (bcap - blen), in);
            if (got == 0) eof = 1;
            blen += (int) got;
            continue;
        }
        int used = r > 0 ? r : (r == -1 ? 1 : -r);
        if (r > 0 && !j->cancelled) {
            long long ms = sm_frame_ms(&f);
            if (first_ms < 0) first_ms = ms;
            if (sm_is_video(f.codec) && (vcodec < 0 || vcodec == f.codec)) {
                vcodec = f.codec;
                int hevc = f.codec == SM_CODEC_H265;
                if (f.frametype == 1) keep_param_sets(&ps, f.data, f.len, hevc);
                if (width == 0) sm_find_picture(f.data, f.len, &width, &height, NULL, 0);
                /* Annex B to 4-byte length prefixes. */
                sample.len = 0;
                int i = 0;
                while (i + 3 < f.len) {
                    int sc = sm_start_code(f.data, i, f.len);
                    if (sc == 0) {
                        i++;
                        continue;
                    }
                    int nal = i + sc;
                    int next = sm_next_start_code(f.data, nal, f.len);
                    if (next > nal) {
                        bb_u32(&sample, (uint32_t) (next - nal));
                        bb_bytes(&sample, f.data + nal, (size_t) (next - nal));
                    }
                    i = next;
                }
                if (sample.len > 0 && !sample.err) {
                    int64_t t = f.show_time != 0 ? (int64_t) f.show_time : 90000 + (ms - first_ms) * 90;
                    track_add(&video, pos_out, (uint32_t) sample.len, t, f.frametype == 1);
                    fwrite(sample.d, 1, sample.len, out);
                    pos_out += sample.len;
                }
            } else if (!sm_is_video(f.codec) && f.codec != 255) {
                const uint8_t *data = f.data;
                int len = f.len;
                int codec = f.codec == SM_CODEC_AAC ? SM_CODEC_PCM : f.codec;
                int off, ch, rate;
                int full = f.codec == SM_CODEC_AAC ? sm_adts_parse(f.data, f.len, &off, &rate, &ch) : -1;
                if (full > 0 && full <= f.len) {
                    data = f.data + off;
                    len = full - off;
                    arate = rate;
                } else if ((f.codec == SM_CODEC_PCM || f.codec == SM_CODEC_AAC) && j->sample_rate >= 8000 && j->sample_rate <= 48000) {
                    arate = j->sample_rate;
                }
                if (acodec < 0) {
                    acodec = codec;
                    abytes = codec == SM_CODEC_PCM ? 2 : 1;
                }
                if (codec == acodec && len >= abytes) {
                    len -= len % abytes;
                    track_add(&audio, pos_out, (uint32_t) (len / abytes), 0, 0);
                    fwrite(data, 1, (size_t) len, out);
                    pos_out += (uint64_t) len;
                }
            }
        }
        rpos += used;
        consumed += used;
        int pct = total > 0 ? (int) (consumed * 100 / total) : 0;
        if (pct / 10 > last_pct / 10 && pct < 100 && !j->cancelled) {
            last_pct = pct;
            report(env, j, (double) pct);
        }
    }
    free(buf);
    free(sample.d);
    fclose(in);

    int ok = !j->cancelled && (video.n > 0 || audio.n > 0) && !video.err && !audio.err;
    if (ok) {
        /* Durations: video from its 90 kHz times (the last frame keeps the previous gap). */
        uint32_t *dur = (uint32_t *) malloc(sizeof(uint32_t) * (size_t) (video.n + 1));
        uint64_t vdur = 0, asamples = 0;
        for (int i = 0; dur != NULL && i < video.n; i++) {
            int64_t d = i + 1 < video.n ? video.time[i + 1] - video.time[i] : (i > 0 ? (int64_t) dur[i - 1] : 9000);
            if (d <= 0 || d > 90000 * 10) d = 3600;
            dur[i] = (uint32_t) d;
            vdur += (uint64_t) d;
        }
        for (int i = 0; i < audio.n; i++) asamples += audio.size[i];
        uint32_t vms = (uint32_t) (vdur / 90), ams = (uint32_t) (asamples * 1000 / (uint64_t) arate);

        bbuf m = {0};
        size_t moov = box_open(&m, "moov");
        size_t at = fullbox_open(&m, "mvhd", 0, 0);
        bb_u32(&m, 0);
        bb_u32(&m, 0);
        bb_u32(&m, 1000);
        bb_u32(&m, vms > ams ? vms : ams);
        bb_u32(&m, 0x00010000);
        bb_u16(&m, 0x0100);
        bb_zero(&m, 10);
        bb_matrix(&m);
        bb_zero(&m, 24);
        bb_u32(&m, (uint32_t) (1 + (video.n > 0) + (audio.n > 0)));
        box_close(&m, at);
        int id = 1;
        if (video.n > 0 && dur != NULL) {
            size_t trak = box_open(&m, "trak");
            write_tkhd(&m, id++, vms, 0, width, height);
            size_t mdia = box_open(&m, "mdia");
            write_mdhd_hdlr(&m, 90000, vdur, "vide", "VideoHandler");
            size_t minf = box_open(&m, "minf");
            at = fullbox_open(&m, "vmhd", 0, 1);
            bb_zero(&m, 8);
            box_close(&m, at);
            write_dinf(&m);
            size_t stbl = box_open(&m, "stbl");
            size_t stsd = fullbox_open(&m, "stsd", 0, 0);
            bb_u32(&m, 1);
            size_t entry = box_open(&m, vcodec == SM_CODEC_H265 ? "hev1" : "avc3");
            bb_zero(&m, 6);
            bb_u16(&m, 1);
            bb_zero(&m, 16);
            bb_u16(&m, (uint32_t) width);
            bb_u16(&m, (uint32_t) height);
            bb_u32(&m, 0x00480000);
            bb_u32(&m, 0x00480000);
            bb_u32(&m, 0);
            bb_u16(&m, 1);
            bb_zero(&m, 32);
            bb_u16(&m, 0x0018);
            bb_u16(&m, 0xFFFF);
            if (vcodec == SM_CODEC_H265) write_hvcc(&m, &ps);
            else write_avcc(&m, &ps);
            box_close(&m, entry);
            box_close(&m, stsd);
            at = fullbox_open(&m, "stts", 0, 0);
            size_t count_at = m.len;
            bb_u32(&m, 0);
            uint32_t runs = 0;
            for (int i = 0; i < video.n;) {
                int k = i;
                while (k < video.n && dur[k] == dur[i]) k++;
                bb_u32(&m, (uint32_t) (k - i));
                bb_u32(&m, dur[i]);
                runs++;
                i = k;
            }
            if (!m.err) {
                m.d[count_at] = (uint8_t) (runs >> 24);
                m.d[count_at + 1] = (uint8_t) (runs >> 16);
                m.d[count_at + 2] = (uint8_t) (runs >> 8);
                m.d[count_at + 3] = (uint8_t) runs;
            }
            box_close(&m, at);
            int keys = 0;
            for (int i = 0; i < video.n; i++) keys += video.key[i];
            if (keys < video.n) {
                at = fullbox_open(&m, "stss", 0, 0);
                bb_u32(&m, (uint32_t) keys);
                for (int i = 0; i < video.n; i++) {
                    if (video.key[i]) bb_u32(&m, (uint32_t) (i + 1));
                }
                box_close(&m, at);
            }
            at = fullbox_open(&m, "stsc", 0, 0);
            bb_u32(&m, 1);
            bb_u32(&m, 1);
            bb_u32(&m, 1);
            bb_u32(&m, 1);
            box_close(&m, at);
            at = fullbox_open(&m, "stsz", 0, 0);
            bb_u32(&m, 0);
            bb_u32(&m, (uint32_t) video.n);
            for (int i = 0; i < video.n; i++) bb_u32(&m, video.size[i]);
            box_close(&m, at);
            write_stco(&m, &video);
            box_close(&m, stbl);
            box_close(&m, minf);
            box_close(&m, mdia);
            box_close(&m, trak);
        }
        if (audio.n > 0) {
            size_t trak = box_open(&m, "trak");
            write_tkhd(&m, id++, ams, 1, 0, 0);
            size_t mdia = box_open(&m, "mdia");
            write_mdhd_hdlr(&m, (uint32_t) arate, asamples, "soun", "SoundHandler");
            size_t minf = box_open(&m, "minf");
            at = fullbox_open(&m, "smhd", 0, 0);
            bb_u32(&m, 0);
            box_close(&m, at);
            write_dinf(&m);
            size_t stbl = box_open(&m, "stbl");
            size_t stsd = fullbox_open(&m, "stsd", 0, 0);
            bb_u32(&m, 1);
            size_t entry = box_open(&m, acodec == SM_CODEC_G711U ? "ulaw" : (acodec == SM_CODEC_G711A ? "alaw" : "sowt"));
            bb_zero(&m, 6);
            bb_u16(&m, 1);
            bb_zero(&m, 8);
            bb_u16(&m, 1);
            bb_u16(&m, (uint32_t) (abytes * 8));
            bb_u32(&m, 0);
            bb_u32(&m, (uint32_t) arate << 16);
            box_close(&m, entry);
            box_close(&m, stsd);
            at = fullbox_open(&m, "stts", 0, 0);
            bb_u32(&m, 1);
            bb_u32(&m, (uint32_t) asamples);
            bb_u32(&m, 1);
            box_close(&m, at);
            at = fullbox_open(&m, "stsc", 0, 0);
            size_t count_at = m.len;
            bb_u32(&m, 0);
            uint32_t runs = 0;
            for (int i = 0; i < audio.n; i++) {
                if (i == 0 || audio.size[i] != audio.size[i - 1]) {
                    bb_u32(&m, (uint32_t) (i + 1));
                    bb_u32(&m, audio.size[i]);
                    bb_u32(&m, 1);
                    runs++;
                }
            }
            if (!m.err) {
                m.d[count_at] = (uint8_t) (runs >> 24);
                m.d[count_at + 1] = (uint8_t) (runs >> 16);
                m.d[count_at + 2] = (uint8_t) (runs >> 8);
                m.d[count_at + 3] = (uint8_t) runs;
            }
            box_close(&m, at);
            at = fullbox_open(&m, "stsz", 0, 0);
            bb_u32(&m, (uint32_t) abytes);
            bb_u32(&m, (uint32_t) asamples);
            box_close(&m, at);
            write_stco(&m, &audio);
            box_close(&m, stbl);
            box_close(&m, minf);
            box_close(&m, mdia);
            box_close(&m, trak);
        }
        box_close(&m, moov);
        free(dur);
        ok = !m.err && dur != NULL;
        if (ok) {
            fwrite(m.d, 1, m.len, out);
            uint8_t size[8];
            uint64_t mdat_size = pos_out - mdat_at;
            for (int i = 0; i < 8; i++) size[i] = (uint8_t) (mdat_size >> (56 - 8 * i));
            fseek(out, (long) mdat_at + 8, SEEK_SET);
            fwrite(size, 1, 8, out);
        }
        free(m.d);
    }
    for (int i = 0; i < MAX_PS; i++) free(ps.nal[i]);
    track_free(&video);
    track_free(&audio);
    if (fclose(out) != 0) ok = 0;
    if (!ok) remove(j->des);
    return ok ? 0 : -1;
}

/* Gives the worker thread the class loader of the app's classes as its context loader. */
static void set_context_loader(JNIEnv *env, jclass cls) {
    jclass cc = (*env)->FindClass(env, "java/lang/Class");
    jclass tc = (*env)->FindClass(env, "java/lang/Thread");
    if (cc == NULL || tc == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID getLoader = (*env)->GetMethodID(env, cc, "getClassLoader", "()Ljava/lang/ClassLoader;");
    jmethodID current = (*env)->GetStaticMethodID(env, tc, "currentThread", "()Ljava/lang/Thread;");
    jmethodID setLoader = (*env)->GetMethodID(env, tc, "setContextClassLoader", "(Ljava/lang/ClassLoader;)V");
    if (getLoader != NULL && current != NULL && setLoader != NULL) {
        jobject loader = (*env)->CallObjectMethod(env, cls, getLoader);
        jobject thread = (*env)->CallStaticObjectMethod(env, tc, current);
        if (thread != NULL) (*env)->CallVoidMethod(env, thread, setLoader, loader);
    }
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

static void *worker(void *arg) {
    job *j = (job *) arg;
    JNIEnv *env = NULL;
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK) return NULL;
    set_context_loader(env, j->cls);
    wait_registered(env, j);
    int r = convert(env, j);
    if (!j->cancelled) report(env, j, 100.0);
    (void) r;
    pthread_mutex_lock(&lock);
    j->running = 0;
    int gone = j->destroyed;
    pthread_mutex_unlock(&lock);
    if (gone) job_free(env, j);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

static job *new_job(JNIEnv *env, jclass cls, int stream) {
    job *j = (job *) calloc(1, sizeof(job));
    if (j == NULL) return NULL;
    j->stream = stream;
    j->first_ms = -1;
    j->cls = (jclass) (*env)->NewGlobalRef(env, cls);
    if (jvm == NULL) (*env)->GetJavaVM(env, &jvm);
    pthread_mutex_lock(&lock);
    j->ref = next_ref++;
    j->next = jobs;
    jobs = j;
    pthread_mutex_unlock(&lock);
    return j;
}

static jintArray result(JNIEnv *env, int code, int ref) {
    jint r[2] = {code, ref};
    jintArray arr = (*env)->NewIntArray(env, 2);
    if (arr != NULL) (*env)->SetIntArrayRegion(env, arr, 0, 2, r);
    return arr;
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_initialize(JNIEnv *env, jclass cls) {
    if (jvm == NULL) (*env)->GetJavaVM(env, &jvm);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_initCallback(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    if (callback != NULL) (*env)->DeleteGlobalRef(env, callback);
    callback = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_unlock(&lock);
    return 0;
}

/*
 * Starts converting src into des. Callers pass (type, src, des, 1, sampleRate, 0); only a sample
 * rate between 8000 and 48000 in the fifth place is used (for PCM audio). Returns {0, reference}
 * once the source opens and the worker runs, else {-1, reference}.
 */
JNIEXPORT jintArray JNICALL Java_com_welteren_core_Mp4V2Converter_createFile(JNIEnv *env, jclass cls, jint converter, jstring src, jstring des,
                                                                          jint width, jint height, jlong audioRate) {
    job *j = new_job(env, cls, 0);
    if (j == NULL) return result(env, -1, 0);
    j->src = dup_string(env, src);
    j->des = dup_string(env, des);
    j->sample_rate = height;
    int code = -1;
    FILE *probe = j->src != NULL && j->des != NULL ? fopen(j->src, "rb") : NULL;
    if (probe != NULL) {
        fclose(probe);
        pthread_t t;
        pthread_attr_t attr;
        pthread_attr_init(&attr);
        pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
        pthread_mutex_lock(&lock);
        j->running = 1;
        pthread_mutex_unlock(&lock);
        if (pthread_create(&t, &attr, worker, j) == 0) {
            code = 0;
        } else {
            j->running = 0;
        }
        pthread_attr_destroy(&attr);
    }
    return result(env, code, j->ref);
}

/* A stream job: frames given to inputStream come back one by one through onStream. */
JNIEXPORT jintArray JNICALL Java_com_welteren_core_Mp4V2Converter_createStream(JNIEnv *env, jclass cls, jint converter, jint audio, jint video, jlong flag) {
    job *j = new_job(env, cls, 1);
    if (j == NULL) return result(env, -1, 0);
    return result(env, 0, j->ref);
}

/* Hands every whole frame in the bytes received so far to onStream(reference, 0, data, time ms,
 * ms since the first frame). Returns the frames handed on, or -1 for an unknown reference. */
JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_inputStream(JNIEnv *env, jclass cls, jint ref, jbyteArray data) {
    if (data == NULL) return -1;
    jsize len = (*env)->GetArrayLength(env, data);
    pthread_mutex_lock(&lock);
    job *j = NULL;
    for (job *k = jobs; k != NULL; k = k->next) {
        if (k->ref == ref && k->stream) j = k;
    }
    if (j != NULL && j->len + len > j->cap) {
        uint8_t *nb = (uint8_t *) realloc(j->buf, (size_t) (j->len + len) * 2);
        if (nb == NULL) j = NULL;
        else {
            j->buf = nb;
            j->cap = (j->len + len) * 2;
        }
    }
    if (j == NULL) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) (j->buf + j->len));
    j->len += len;
    /* Take the buffered bytes out so the callbacks run without the lock. */
    uint8_t *buf = j->buf;
    int blen = j->len;
    j->buf = NULL;
    j->len = j->cap = 0;
    long long first_ms = j->first_ms;
    pthread_mutex_unlock(&lock);

    jobject target = callback_target(env, cls);
    jmethodID mid = NULL;
    if (target != NULL) {
        jclass tc = (*env)->GetObjectClass(env, target);
        mid = (*env)->GetMethodID(env, tc, "onStream", "(ID[BJJ)V");
        (*env)->DeleteLocalRef(env, tc);
    }
    int pos = 0, handed = 0;
    while (pos < blen) {
        sm_frame f;
        int r = sm_read_frame(buf + pos, blen - pos, &f);
        if (r == 0) break;
        if (r < 0) {
            pos += r == -1 ? 1 : -r;
            continue;
        }
        pos += r;
        long long ms = sm_frame_ms(&f);
        if (first_ms < 0) first_ms = ms;
        if (mid != NULL && !(*env)->ExceptionCheck(env)) {
            jbyteArray arr = (*env)->NewByteArray(env, f.len);
            if (arr == NULL) break;
            (*env)->SetByteArrayRegion(env, arr, 0, f.len, (const jbyte *) f.data);
            (*env)->CallVoidMethod(env, target, mid, ref, (jdouble) 0, arr, (jlong) ms, (jlong) (ms - first_ms));
            (*env)->DeleteLocalRef(env, arr);
            handed++;
        }
    }
    if (target != NULL) (*env)->DeleteLocalRef(env, target);
    /* Keep the rest (an unfinished frame) for the next call. */
    pthread_mutex_lock(&lock);
    for (job *k = jobs; k != NULL; k = k->next) {
        if (k == j) {
            j->first_ms = first_ms;
            if (pos < blen && j->buf == NULL) {
                memmove(buf, buf + pos, (size_t) (blen - pos));
                j->buf = buf;
                j->len = blen - pos;
                j->cap = blen;
                buf = NULL;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    free(buf);
    return handed;
}

/* Ends a job (a conversion still running stops without reporting). 0, or -1 when unknown. */
JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_destroy(JNIEnv *env, jclass cls, jint ref) {
    pthread_mutex_lock(&lock);
    job *j = unlink_job(ref);
    int running = 0;
    if (j != NULL) {
        j->cancelled = 1;
        j->destroyed = 1;
        running = j->running;
    }
    pthread_mutex_unlock(&lock);
    if (j == NULL) return -1;
    if (!running) job_free(env, j);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_welteren_core_Mp4V2Converter_release(JNIEnv *env, jclass cls) {
    for (;;) {
        pthread_mutex_lock(&lock);
        int ref = jobs != NULL ? jobs->ref : 0;
        pthread_mutex_unlock(&lock);
        if (ref == 0) break;
        Java_com_welteren_core_Mp4V2Converter_destroy(env, cls, ref);
    }
    return 0;
}
