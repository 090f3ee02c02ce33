/* Stand-in for libLinkfaac, the AAC encoder behind com.rallaria.easycamsdk.AACDecoder (faac, not
 * served). It does not compress: encode wraps the PCM it is given in an ADTS frame (the stand-in
 * AAC of standin_media.h, which the stand-in decoders of FfmpegIF read back).
 * native-libs: Linkfaac
 */
#include <jni.h>

#include "standin_media.h"

static int rate = 8000, channels = 1, ready;

JNIEXPORT jint JNICALL Java_com_rallaria_easycamsdk_AACDecoder_init(JNIEnv *env, jobject thiz, jint sampleRate, jint nChannels) {
    int known = 0;
    for (int i = 0; i < 13; i++) known |= SM_ADTS_RATES[i] == sampleRate;
    if (!known || nChannels < 1 || nChannels > 7) return -1;
    rate = sampleRate;
    channels = nChannels;
    ready = 1;
    return 0;
}

/* Writes one frame for input[0..length) into output; returns its size, or -1 (not initialised,
 * output too small, or more PCM than one ADTS frame holds). */
JNIEXPORT jint JNICALL Java_com_rallaria_easycamsdk_AACDecoder_encode(JNIEnv *env, jobject thiz, jbyteArray input, jint length, jbyteArray output) {
    if (!ready || input == NULL || output == NULL || length < 0) return -1;
    if (length > (*env)->GetArrayLength(env, input)) length = (*env)->GetArrayLength(env, input);
    if (length + 7 > 8191 || (*env)->GetArrayLength(env, output) < length + 7) return -1;
    uint8_t head[7];
    sm_adts_header(head, rate, channels, length);
    (*env)->SetByteArrayRegion(env, output, 0, 7, (const jbyte *) head);
    jbyte *pcm = (*env)->GetByteArrayElements(env, input, NULL);
    if (pcm == NULL) return -1;
    (*env)->SetByteArrayRegion(env, output, 7, length, pcm);
    (*env)->ReleaseByteArrayElements(env, input, pcm, JNI_ABORT);
    return length + 7;
}

JNIEXPORT jint JNICALL Java_com_rallaria_easycamsdk_AACDecoder_deinit(JNIEnv *env, jobject thiz) {
    ready = 0;
    return 0;
}
