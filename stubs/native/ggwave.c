/* Stand-in for libggwave_android, the sound-wave pairing codec behind
 * com.velleno.p6slite.ggwave.GgWaveNative (ggwave, not served). It uses its own plain tone code,
 * not ggwave's: 16 kHz mono, 20 ms symbols (320 samples), a nibble per symbol as one of 16 tones
 * (2000..3500 Hz in 100 Hz steps), framed as two start tones (1800 Hz), the bytes
 * [length][payload][checksum] high nibble first, and an end tone (3800 Hz). sendMessage and
 * sendReverseBind hand the samples to onNativeMessageEncoded; processCaptureData listens to
 * captured samples and hands each message it hears, checked, to onNativeReceivedMessage.
 * native-libs: ggwave_android
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>

#include "standin_media.h"

#define RATE 16000
#define SYM 320
#define AMP 12000.0
#define BIN_START 36
#define BIN_END 76
#define BIN_DATA(k) (40 + 2 * (k))
#define MAX_PAYLOAD 255
#define MAX_BUFFER (RATE * 60)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- encoding ------------------------------------------------------------------------------- */

static void tone(int16_t *out, int bin) {
    for (int n = 0; n < SYM; n++) out[n] = (int16_t) lrint(AMP * sin(2.0 * M_PI * bin * n / SYM));
}

static uint8_t checksum(const uint8_t *p, int len) {
    uint8_t c = (uint8_t) len;
    for (int i = 0; i < len; i++) c = (uint8_t) (c * 31 + p[i]);
    return c;
}

/* Samples for payload[0..len): silence, start, start, nibbles, end, silence. */
static int16_t *encode(const uint8_t *payload, int len, int *count) {
    if (len > MAX_PAYLOAD) len = MAX_PAYLOAD;
    int symbols = 1 + 2 + 2 * (len + 2) + 1 + 1;
    int16_t *s = (int16_t *) calloc((size_t) symbols * SYM, sizeof(int16_t));
    if (s == NULL) return NULL;
    int at = SYM;
    tone(s + at, BIN_START);
    at += SYM;
    tone(s + at, BIN_START);
    at += SYM;
    uint8_t c = checksum(payload, len);
    for (int i = -1; i <= len; i++) {
        uint8_t b = i < 0 ? (uint8_t) len : (i == len ? c : payload[i]);
        tone(s + at, BIN_DATA(b >> 4));
        at += SYM;
        tone(s + at, BIN_DATA(b & 0xf));
        at += SYM;
    }
    tone(s + at, BIN_END);
    *count = symbols * SYM;
    return s;
}

static void send_encoded(JNIEnv *env, jobject thiz, const uint8_t *payload, int len) {
    int count = 0;
    int16_t *s = encode(payload, len, &count);
    if (s == NULL) return;
    jshortArray arr = (*env)->NewShortArray(env, count);
    if (arr != NULL) {
        (*env)->SetShortArrayRegion(env, arr, 0, count, (const jshort *) s);
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID mid = (*env)->GetMethodID(env, cls, "onNativeMessageEncoded", "([S)V");
        if (mid != NULL) (*env)->CallVoidMethod(env, thiz, mid, arr);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, arr);
    }
    free(s);
}

/* ---- decoding ------------------------------------------------------------------------------- */

static int16_t *rx;         /* captured samples not yet consumed */
static int rx_len, rx_cap;
static int rx_pos;          /* where the search for a start tone goes on */

/* Share of the window's energy at bin (about 1 for a clean tone), and the window's mean power. */
static double bin_share(const int16_t *x, int bin, double *mean_power) {
    double coeff = 2.0 * cos(2.0 * M_PI * bin / SYM), s1 = 0, s2 = 0, energy = 0;
    for (int n = 0; n < SYM; n++) {
        double s = x[n] + coeff * s1 - s2;
        s2 = s1;
        s1 = s;
        energy += (double) x[n] * x[n];
    }
    double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
    if (mean_power != NULL) *mean_power = energy / SYM;
    return energy > 0 ? power / (energy * SYM / 2.0) : 0;
}

/* The tone of the symbol at x: 0..15 for data, 16 end, 17 start, -1 none clear. */
static int symbol_at(const int16_t *x) {
    double mean;
    int best = -1;
    double best_share = 0;
    for (int k = 0; k < 18; k++) {
        int bin = k < 16 ? BIN_DATA(k) : (k == 16 ? BIN_END : BIN_START);
        double share = bin_share(x, bin, &mean);
        if (share > best_share) {
            best_share = share;
            best = k;
        }
    }
    if (mean < 100.0 * 100.0 || best_share < 0.4) return -1;
    return best;
}

/*
 * Tries to read a message whose start tones begin near p. Returns the samples it consumed
 * (> 0) and sets msg and len for a checked message; 0 when more samples are needed; -1 when there
 * is no message at p.
 */
static int read_message(int p, uint8_t *msg, int *len) {
    if (rx_len - p < 3 * SYM) return 0;
    /* The start tones last two symbols: the window is fully inside them from their first sample
     * on, where the start share reaches its plateau. */
    double best = 0, shares[SYM / 8 + 1];
    for (int i = 0; i <= SYM / 8; i++) {
        shares[i] = bin_share(rx + p + i * 8, BIN_START, NULL);
        if (shares[i] > best) best = shares[i];
    }
    int s = p;
    for (int i = 0; i <= SYM / 8; i++) {
        if (shares[i] >= 0.97 * best) {
            s = p + i * 8;
            break;
        }
    }
    int at = s + 2 * SYM;
    int nibbles[2 * (MAX_PAYLOAD + 2)];
    int n = 0, total = -1;
    for (;;) {
        if (rx_len - at < SYM) return 0;
        int sym = symbol_at(rx + at);
        at += SYM;
        if (sym == 16 && total >= 0 && n == 2 * total) break;
        if (sym < 0 || sym > 15 || n >= 2 * (MAX_PAYLOAD + 2)) return -1;
        nibbles[n++] = sym;
        if (n == 2) total = ((nibbles[0] << 4) | nibbles[1]) + 2;
        if (total >= 0 && n > 2 * total) return -1;
    }
    uint8_t bytes[MAX_PAYLOAD + 2];
    for (int i = 0; i < total; i++) bytes[i] = (uint8_t) ((nibbles[2 * i] << 4) | nibbles[2 * i + 1]);
    int plen = bytes[0];
    if (checksum(bytes + 1, plen) != bytes[plen + 1]) return -1;
    memcpy(msg, bytes + 1, (size_t) plen);
    *len = plen;
    return at - p;
}

JNIEXPORT void JNICALL Java_com_velleno_p6slite_ggwave_GgWaveNative_initNative(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    rx_len = 0;
    rx_pos = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_velleno_p6slite_ggwave_GgWaveNative_sendMessage(JNIEnv *env, jobject thiz, jstring text) {
    if (text == NULL) return;
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = sc ? (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B") : NULL;
    jstring utf8 = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray bytes = getBytes && utf8 ? (jbyteArray) (*env)->CallObjectMethod(env, text, getBytes, utf8) : NULL;
    if (bytes != NULL && !(*env)->ExceptionCheck(env)) {
        jsize len = (*env)->GetArrayLength(env, bytes);
        jbyte *p = (*env)->GetByteArrayElements(env, bytes, NULL);
        if (p != NULL) {
            send_encoded(env, thiz, (const uint8_t *) p, len);
            (*env)->ReleaseByteArrayElements(env, bytes, p, JNI_ABORT);
        }
    }
}

JNIEXPORT void JNICALL Java_com_velleno_p6slite_ggwave_GgWaveNative_sendReverseBind(JNIEnv *env, jobject thiz, jbyteArray data) {
    if (data == NULL) return;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *p = (*env)->GetByteArrayElements(env, data, NULL);
    if (p == NULL) return;
    send_encoded(env, thiz, (const uint8_t *) p, len);
    (*env)->ReleaseByteArrayElements(env, data, p, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_velleno_p6slite_ggwave_GgWaveNative_processCaptureData(JNIEnv *env, jobject thiz, jshortArray data) {
    if (data == NULL) return;
    jsize len = (*env)->GetArrayLength(env, data);
    uint8_t found[8][MAX_PAYLOAD];
    int found_len[8], nfound = 0;

    pthread_mutex_lock(&lock);
    if (rx_len + len > rx_cap) {
        int cap = rx_cap ? rx_cap : RATE;
        while (cap < rx_len + len) cap *= 2;
        int16_t *n = (int16_t *) realloc(rx, sizeof(int16_t) * (size_t) cap);
        if (n == NULL) {
            pthread_mutex_unlock(&lock);
            return;
        }
        rx = n;
        rx_cap = cap;
    }
    (*env)->GetShortArrayRegion(env, data, 0, len, (jshort *) (rx + rx_len));
    rx_len += len;
    while (rx_len - rx_pos >= SYM) {
        if (symbol_at(rx + rx_pos) != 17) {
            rx_pos += SYM / 8;
            continue;
        }
        int mlen = 0;
        int used = read_message(rx_pos, found[nfound < 8 ? nfound : 7], &mlen);
        if (used == 0) break;
        if (used < 0) {
            rx_pos += SYM / 8;
            continue;
        }
        if (nfound < 8) found_len[nfound++] = mlen;
        rx_pos += used;
    }
    /* Drop what has been searched; keep at most a minute of samples waiting for a message end. */
    int keep_from = rx_pos;
    if (rx_len - keep_from > MAX_BUFFER) keep_from = rx_len - MAX_BUFFER;
    memmove(rx, rx + keep_from, sizeof(int16_t) * (size_t) (rx_len - keep_from));
    rx_len -= keep_from;
    rx_pos -= keep_from;
    if (rx_pos < 0) rx_pos = 0;
    pthread_mutex_unlock(&lock);

    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onNativeReceivedMessage", "([B)V");
    for (int i = 0; mid != NULL && i < nfound && !(*env)->ExceptionCheck(env); i++) {
        jbyteArray arr = (*env)->NewByteArray(env, found_len[i]);
        if (arr == NULL) break;
        (*env)->SetByteArrayRegion(env, arr, 0, found_len[i], (const jbyte *) found[i]);
        (*env)->CallVoidMethod(env, thiz, mid, arr);
        (*env)->DeleteLocalRef(env, arr);
    }
    (*env)->DeleteLocalRef(env, cls);
}
