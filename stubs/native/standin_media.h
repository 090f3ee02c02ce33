/* Stand-in helpers shared by the native-library stand-ins (no library of its own): the stand-in
 * camera's picture format, the 28-byte frame head of local recordings and the frame readers.
 *
 * Picture: an Annex-B access unit whose picture is a NAL unit of an "unspecified" type holding
 * raw I420: H.265 type 62 (2-byte header 7C 01) or H.264 type 31 (1-byte header, e.g. 7F), then
 * width (2 bytes, big endian), height (2 bytes, big endian), the Y, U and V planes, all with
 * emulation-prevention bytes (00 00 03). Any other access unit cannot be decoded.
 *
 * Frame head (P6S head, 28 bytes; written by FfmpegIF.P2PtoP6SHead, read by
 * RealMediaHeader.setDataProtocol): 0 sync FF 00 01 A5 (big endian), 4 frameno, 8 frametype (byte),
 * 9 codec (byte: 0 H.264, 4 H.265, 1 G.711A, 2 G.711U, 10 AAC), 10 showTime (90 kHz), 14 tv_sec,
 * 18 tv_usec, 22 reserved (2 bytes), 24 data length; integers little endian. A local recording
 * (.prv) is "P2P_LOCAL_RECORD_1\0" followed by frames (head + data).
 *
 * Camera packet (32 bytes, StandInCamera.packet): 0 sync A5 01 00 FF, 4 frametype, 8 frameno,
 * 12 channel (2 bytes), 14 stream, 15 codec (78 H.264, 80 H.265, 137 G.711U, 138 G.711A,
 * 140 PCM, 144 AAC), 16 tv_sec, 20 tv_usec, 28 data length; little endian.
 *
 * Stand-in "AAC": an ADTS frame (7-byte header, no CRC) whose payload is 16-bit little-endian
 * PCM; the stand-in encoder writes it and the stand-in decoders read it.
 */
#ifndef STANDIN_MEDIA_H
#define STANDIN_MEDIA_H

#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define SM_UNUSED __attribute__((unused))

#define SM_P6S_HEAD 28
#define SM_CAM_HEAD 32
#define SM_MAX_FRAME (16 * 1024 * 1024)

static const uint8_t SM_LOCAL_FILE_HEAD[19] = "P2P_LOCAL_RECORD_1";

static SM_UNUSED uint32_t sm_le32(const uint8_t *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

static SM_UNUSED void sm_put_le32(uint8_t *p, uint32_t v) {
    p[0] = (uint8_t) v;
    p[1] = (uint8_t) (v >> 8);
    p[2] = (uint8_t) (v >> 16);
    p[3] = (uint8_t) (v >> 24);
}

/* ---- pictures ------------------------------------------------------------------------------ */

/* Length of the start code at i (3 or 4), or 0. */
static SM_UNUSED int sm_start_code(const uint8_t *d, int i, int len) {
    if (i + 2 < len && d[i] == 0 && d[i + 1] == 0) {
        if (d[i + 2] == 1) return 3;
        if (i + 3 < len && d[i + 2] == 0 && d[i + 3] == 1) return 4;
    }
    return 0;
}

static SM_UNUSED int sm_next_start_code(const uint8_t *d, int from, int len) {
    for (int i = from; i + 2 < len; i++) {
        if (sm_start_code(d, i, len) > 0) return i;
    }
    return len;
}

/* Copies a NAL payload without its emulation-prevention bytes; returns the bytes written. */
static SM_UNUSED int sm_unescape(const uint8_t *in, int len, uint8_t *out, int cap) {
    int n = 0, zeros = 0;
    for (int i = 0; i < len && n < cap; i++) {
        uint8_t b = in[i];
        if (zeros >= 2 && b == 3) {
            zeros = 0;
            continue;
        }
        out[n++] = b;
        zeros = b == 0 ? zeros + 1 : 0;
    }
    return n;
}

/* Length of the raw-picture NAL header at p (2 for H.265 type 62, 1 for H.264 type 31), or 0. */
static SM_UNUSED int sm_picture_nal(const uint8_t *p, int avail) {
    if (avail >= 2 && ((p[0] >> 1) & 0x3f) == 62 && (p[0] & 0x80) == 0 && p[1] == 0x01) return 2;
    if (avail >= 1 && (p[0] & 0x9f) == 0x1f) return 1;
    return 0;
}

/*
 * Finds the raw picture in an access unit. Sets *w, *h and, when planes is not NULL and cap is
 * large enough, unescapes the I420 planes into it. Returns the plane bytes (w*h*3/2), or -1 when
 * the unit holds no readable picture.
 */
static SM_UNUSED int sm_find_picture(const uint8_t *d, int len, int *w, int *h, uint8_t *planes, int cap) {
    int i = 0;
    while (i + 3 < len) {
        int sc = sm_start_code(d, i, len);
        if (sc == 0) {
            i++;
            continue;
        }
        int nal = i + sc;
        int next = sm_next_start_code(d, nal, len);
        int hl = sm_picture_nal(d + nal, next - nal);
        if (hl > 0) {
            uint8_t size[4];
            int body = nal + hl;
            int got = sm_unescape(d + body, next - body, size, 4);
            if (got < 4) return -1;
            int pw = (size[0] << 8) | size[1];
            int ph = (size[2] << 8) | size[3];
            if (pw <= 0 || ph <= 0) return -1;
            int need = pw * ph * 3 / 2;
            *w = pw;
            *h = ph;
            if (planes == NULL || cap < need) return need;
            /* Unescape header and planes together, then drop the 4 size bytes. */
            uint8_t *tmp = (uint8_t *) malloc((size_t) need + 4);
            if (tmp == NULL) return -1;
            got = sm_unescape(d + body, next - body, tmp, need + 4);
            if (got < need + 4) {
                free(tmp);
                return -1;
            }
            memcpy(planes, tmp + 4, (size_t) need);
            free(tmp);
            return need;
        }
        i = next;
    }
    return -1;
}

static SM_UNUSED int sm_clamp255(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* I420 to RGB565 (BT.601, video range), two bytes per pixel, little endian as Android stores it. */
static SM_UNUSED void sm_i420_to_rgb565(const uint8_t *yuv, int w, int h, uint8_t *out) {
    const uint8_t *py = yuv, *pu = yuv + w * h, *pv = pu + (w / 2) * (h / 2);
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int c = py[y * w + x] - 16;
            int ci = (y / 2) * (w / 2) + x / 2;
            int d = pu[ci] - 128, e = pv[ci] - 128;
            int r = sm_clamp255((298 * c + 409 * e + 128) >> 8);
            int g = sm_clamp255((298 * c - 100 * d - 208 * e + 128) >> 8);
            int b = sm_clamp255((298 * c + 516 * d + 128) >> 8);
            uint16_t px = (uint16_t) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
            out[(y * w + x) * 2] = (uint8_t) px;
            out[(y * w + x) * 2 + 1] = (uint8_t) (px >> 8);
        }
    }
}

/* ---- frames -------------------------------------------------------------------------------- */

typedef struct {
    int frameno;
    int frametype;  /* 1 I, 2 P, 8 audio */
    int codec;      /* P6S codec: 0 H.264, 4 H.265, 1 G.711A, 2 G.711U, 10 AAC, 11 PCM */
    int show_time;  /* 90 kHz; 0 when the source had none */
    int tv_sec;
    int tv_usec;
    int channel;
    int reserved;
    const uint8_t *data;
    int len;
} sm_frame;

#define SM_CODEC_H264 0
#define SM_CODEC_G711A 1
#define SM_CODEC_G711U 2
#define SM_CODEC_H265 4
#define SM_CODEC_AAC 10
#define SM_CODEC_PCM 11

/* P6S codec of a camera (P2P) codec id, or -1. */
static SM_UNUSED int sm_codec_from_p2p(int id) {
    switch (id) {
        case 78: return SM_CODEC_H264;
        case 80: return SM_CODEC_H265;
        case 138: return SM_CODEC_G711A;
        case 137: return SM_CODEC_G711U;
        case 144: return SM_CODEC_AAC;
        case 140: return SM_CODEC_PCM;
        default: return -1;
    }
}

/* Camera (P2P) codec id of a P6S codec, as the Java side numbers them. */
static SM_UNUSED int sm_codec_to_p2p(int codec) {
    switch (codec) {
        case SM_CODEC_H264: return 78;
        case SM_CODEC_H265: return 80;
        case SM_CODEC_G711A: return 138;
        case SM_CODEC_G711U: return 137;
        case SM_CODEC_AAC: return 144;
        default: return 140;
    }
}

static SM_UNUSED int sm_is_video(int codec) {
    return codec == SM_CODEC_H264 || codec == SM_CODEC_H265;
}

static SM_UNUSED void sm_p6s_head(uint8_t *out, int frameno, int frametype, int codec, int show_time,
                                  int tv_sec, int tv_usec, int reserved, int len) {
    out[0] = 0xFF;
    out[1] = 0x00;
    out[2] = 0x01;
    out[3] = 0xA5;
    sm_put_le32(out + 4, (uint32_t) frameno);
    out[8] = (uint8_t) frametype;
    out[9] = (uint8_t) codec;
    sm_put_le32(out + 10, (uint32_t) show_time);
    sm_put_le32(out + 14, (uint32_t) tv_sec);
    sm_put_le32(out + 18, (uint32_t) tv_usec);
    out[22] = (uint8_t) reserved;
    out[23] = 0;
    sm_put_le32(out + 24, (uint32_t) len);
}

/*
 * Reads the frame at the start of buf. Returns the bytes it takes (head + data) and fills f;
 * 0 when more bytes are needed; -1 when buf does not start with a frame (the caller skips a
 * byte, or the 19-byte file head that this returns as -19).
 */
static SM_UNUSED int sm_read_frame(const uint8_t *buf, int avail, sm_frame *f) {
    if (avail < 4) return 0;
    if (buf[0] == 0xFF && buf[1] == 0x00 && buf[2] == 0x01 && buf[3] == 0xA5) {
        if (avail < SM_P6S_HEAD) return 0;
        uint32_t len = sm_le32(buf + 24);
        if (len > SM_MAX_FRAME) return -1;
        if ((uint32_t) avail < SM_P6S_HEAD + len) return 0;
        f->frameno = (int) sm_le32(buf + 4);
        f->frametype = buf[8];
        f->codec = buf[9];
        f->show_time = (int) sm_le32(buf + 10);
        f->tv_sec = (int) sm_le32(buf + 14);
        f->tv_usec = (int) sm_le32(buf + 18);
        f->reserved = buf[22];
        f->channel = 0;
        f->data = buf + SM_P6S_HEAD;
        f->len = (int) len;
        return SM_P6S_HEAD + (int) len;
    }
    if (buf[0] == 0xA5 && buf[1] == 0x01 && buf[2] == 0x00 && buf[3] == 0xFF) {
        if (avail < SM_CAM_HEAD) return 0;
        uint32_t len = sm_le32(buf + 28);
        if (len > SM_MAX_FRAME) return -1;
        if ((uint32_t) avail < SM_CAM_HEAD + len) return 0;
        int codec = sm_codec_from_p2p(buf[15]);
        if (codec < 0) codec = 255; /* unknown: passed on, decoded by nobody */
        f->frameno = (int) sm_le32(buf + 8);
        f->frametype = (int) sm_le32(buf + 4);
        f->codec = codec;
        f->show_time = 0;
        f->tv_sec = (int) sm_le32(buf + 16);
        f->tv_usec = (int) sm_le32(buf + 20);
        f->reserved = buf[24];
        f->channel = buf[12] | (buf[13] << 8);
        f->data = buf + SM_CAM_HEAD;
        f->len = (int) len;
        return SM_CAM_HEAD + (int) len;
    }
    if (buf[0] == 'P') {
        if (avail < (int) sizeof SM_LOCAL_FILE_HEAD) return memcmp(buf, SM_LOCAL_FILE_HEAD, (size_t) avail) == 0 ? 0 : -1;
        if (memcmp(buf, SM_LOCAL_FILE_HEAD, sizeof SM_LOCAL_FILE_HEAD) == 0) return -(int) sizeof SM_LOCAL_FILE_HEAD;
    }
    return -1;
}

/* Milliseconds of a frame's wall-clock time. */
static SM_UNUSED long long sm_frame_ms(const sm_frame *f) {
    return (long long) f->tv_sec * 1000LL + f->tv_usec / 1000;
}

/* ---- stand-in AAC (ADTS header + PCM) -------------------------------------------------------- */

static const int SM_ADTS_RATES[13] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

/* Writes the 7-byte ADTS header for a frame of payload bytes. */
static SM_UNUSED void sm_adts_header(uint8_t *out, int sample_rate, int channels, int payload) {
    int idx = 11;
    for (int i = 0; i < 13; i++) {
        if (SM_ADTS_RATES[i] == sample_rate) idx = i;
    }
    int full = payload + 7;
    out[0] = 0xFF;
    out[1] = 0xF1; /* MPEG-4, layer 0, no CRC */
    out[2] = (uint8_t) ((1 << 6) | (idx << 2) | ((channels >> 2) & 1)); /* AAC LC */
    out[3] = (uint8_t) (((channels & 3) << 6) | ((full >> 11) & 3));
    out[4] = (uint8_t) ((full >> 3) & 0xff);
    out[5] = (uint8_t) (((full & 7) << 5) | 0x1f);
    out[6] = 0xFC;
}

/* Reads an ADTS header: returns the whole frame length and sets payload offset/rate, or -1. */
static SM_UNUSED int sm_adts_parse(const uint8_t *p, int avail, int *payload_off, int *sample_rate, int *channels) {
    if (avail < 7 || p[0] != 0xFF || (p[1] & 0xF6) != 0xF0) return -1;
    int idx = (p[2] >> 2) & 0xf;
    int full = ((p[3] & 3) << 11) | (p[4] << 3) | (p[5] >> 5);
    int hl = (p[1] & 1) ? 7 : 9;
    if (idx > 12 || full < hl) return -1;
    *payload_off = hl;
    *sample_rate = SM_ADTS_RATES[idx];
    *channels = ((p[2] & 1) << 2) | (p[3] >> 6);
    return full;
}

#endif
