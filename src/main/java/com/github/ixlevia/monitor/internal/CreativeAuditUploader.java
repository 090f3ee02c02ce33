/*
 * Sends one multipart/form-data POST to the configured base URL plus /v1/creative/upload. The body
 * carries app_id, sign and meta text parts, and also a JPEG part streamed from disk when the image
 * file exists. upload builds the body with the private writers, opens the connection in
 * fixed-length streaming mode and writes the body. It then reads the reply from the input or error
 * stream, chosen by the status code. parseResponse turns the JSON reply into an UploadResult, and
 * any exception along the way becomes a failure result with httpCode 0 and gatewayCode -1.
 */
package com.github.ixlevia.monitor.internal;

import com.github.ixlevia.monitor.MaterialMonitorConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 以 multipart 表单上传帧图与元数据，并将 HTTP 结果封装为 {@link UploadResult}。
 */
public final class CreativeAuditUploader {

    private CreativeAuditUploader() {
    }

    /**
     * Does not throw. Every outcome ends in an UploadResult, including network errors and a null
     * config, which fail inside the try. Once a connection is opened, it is disconnected in the
     * finally block.
     */
    public static UploadResult upload(File imageFile,
                                      String metaJson,
                                      String appId,
                                      String sign,
                                      MaterialMonitorConfig config) {
        HttpURLConnection connection = null;
        UploadResult result;
        try {
            // A null base becomes empty, and one trailing slash is stripped, so both "base/" and
            // "base" join the path with a single slash.
            String base = config.getBaseUploadUrl();
            if (base == null) {
                base = "";
            }
            base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
            final String urlText = base + "/v1/creative/upload";
            // A UUID with its dashes removed adds 32 hex characters, which keeps the boundary
            // unlikely to occur inside the meta JSON or the image bytes.
            final String boundary = "----MaterialMonitorBoundary" + UUID.randomUUID().toString().replace("-", "");

            // A null or missing file falls back to a body with only the three text parts.
            if (imageFile != null && imageFile.exists()) {
                byte[] prefix = buildPrefixBytes(boundary, appId, sign, metaJson, multipartFilename(imageFile));
                byte[] suffix = "\r\n".getBytes(StandardCharsets.UTF_8);
                byte[] finalBoundary = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                long imageLen = imageFile.length();
                // The total is needed before writing because of fixed-length streaming. For
                // example, a 600-byte prefix, a 100000-byte image, the 2-byte CRLF and the 65-byte
                // closing boundary (2 + 59-char boundary + 4) give 100667. The sum is in long so a
                // large image cannot overflow int.
                long requestBodyBytes = (long) prefix.length + imageLen + suffix.length + finalBoundary.length;
                LogUtil.perf("[upload]",
                        "upload multipart imageJpegBytes=" + imageLen
                                + " requestBodyBytes=" + requestBodyBytes
                                + " (multipart/form-data Content-Length)");

                URL url = new URL(urlText);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(config.getConnectTimeoutMs());
                connection.setReadTimeout(config.getReadTimeoutMs());
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(requestBodyBytes);

                BufferedOutputStream out = null;
                BufferedInputStream in = null;
                try {
                    out = new BufferedOutputStream(connection.getOutputStream());
                    // Order matters: the prefix (text parts plus the image part header), then the
                    // raw file bytes, then the CRLF that ends the image part, then the closing
                    // boundary.
                    out.write(prefix);

                    in = new BufferedInputStream(new FileInputStream(imageFile));
                    // 8 KB chunks copy the file without loading it whole into memory.
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }

                    out.write(suffix);
                    out.write(finalBoundary);
                    out.flush();
                } finally {
                    // Close errors are swallowed, so they cannot replace an exception thrown while
                    // writing.
                    closeQuietly(in);
                    closeQuietly(out);
                }
            } else {
                // This body holds only small text parts, so it is built fully in memory, and its
                // exact length feeds setFixedLengthStreamingMode.
                byte[] bodyBytes = buildMetaOnlyBodyBytes(boundary, appId, sign, metaJson);
                LogUtil.perf("[upload]", "upload multipart meta+image_url only requestBodyBytes=" + bodyBytes.length);

                URL url = new URL(urlText);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(config.getConnectTimeoutMs());
                connection.setReadTimeout(config.getReadTimeoutMs());
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                connection.setFixedLengthStreamingMode(bodyBytes.length);

                BufferedOutputStream out = null;
                try {
                    out = new BufferedOutputStream(connection.getOutputStream());
                    out.write(bodyBytes);
                    out.flush();
                } finally {
                    closeQuietly(out);
                }
            }

            // Blocks until the server replies, bounded by the read timeout.
            int statusCode = connection.getResponseCode();
            InputStream stream;
            // Non-2xx statuses read the error stream, which may be null. readStreamAsString then
            // yields "", and parseResponse reports "empty response" with that HTTP code.
            if (statusCode >= 200 && statusCode < 300) {
                stream = connection.getInputStream();
            } else {
                stream = connection.getErrorStream();
            }
            String response;
            try {
                response = readStreamAsString(stream);
            } finally {
                closeQuietly(stream);
            }
            result = parseResponse(statusCode, response);
        } catch (Throwable e) {
            LogUtil.w("[gateway]", "upload request failed", e);
            // Any throwable, such as a malformed URL, a timeout or an I/O error, maps to httpCode
            // 0 and gatewayCode -1. The message is the exception message, or a fixed text when
            // that is null.
            result = UploadResult.fail(0, -1, e.getMessage() != null ? e.getMessage() : "upload exception", "");
        } finally {
            if (connection != null) {
                try {
                    // Errors from disconnect are swallowed, so the computed result is still
                    // returned.
                    connection.disconnect();
                } catch (Throwable ignored) {
                }
            }
        }
        return result;
    }

    /**
     * 仅「附言 meta」与「图片直链 image_url」时：纯表单文本，无图片分段。
     */
    private static byte[] buildMetaOnlyBodyBytes(String boundary, String appId, String sign, String metaJson) throws IOException {
        // Same text parts as buildPrefixBytes, but closed at once with the final boundary because
        // there is no image part.
        ByteArrayOutputStream out = new ByteArrayOutputStream(512);
        writeUtf8Part(out, boundary, "app_id", appId);
        writeUtf8Part(out, boundary, "sign", sign);
        writeUtf8Part(out, boundary, "meta", metaJson);
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /**
     * Returns everything that comes before the image bytes: the three text parts and an image part
     * header that ends in a blank line. The caller can then append the file bytes directly and
     * close the part with CRLF.
     */
    private static byte[] buildPrefixBytes(String boundary,
                                           String appId,
                                           String sign,
                                           String metaJson,
                                           String imageFilename) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(512);
        writeUtf8Part(out, boundary, "app_id", appId);
        writeUtf8Part(out, boundary, "sign", sign);
        writeUtf8Part(out, boundary, "meta", metaJson);
        // Content-Type is always image/jpeg, whatever the file holds.
        String header = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"image\"; filename=\"" + imageFilename + "\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /**
     * Ignores null and swallows any error from close, including runtime ones.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /** 去掉路径部分，只保留文件名；为空时回退为 image.jpg。 */
    private static String multipartFilename(File imageFile) {
        String name = imageFile.getName();
        if (name == null || name.trim().isEmpty()) {
            return "image.jpg";
        }
        // Cuts at the later of the last '/' or '\\', so "dir\\shot.jpg" becomes "shot.jpg". A
        // separator in the last position is left in place, because the cut would leave nothing.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        if (slash >= 0 && slash < name.length() - 1) {
            name = name.substring(slash + 1);
        }
        // Catches names that are blank after the cut, e.g. "dir/ " becomes " ", which falls back
        // to image.jpg.
        if (name.trim().isEmpty()) {
            return "image.jpg";
        }
        return name;
    }

    /**
     * Writes one text part: boundary line, Content-Disposition naming the field, a blank line, the
     * value, then CRLF. A null value is sent as an empty field.
     */
    private static void writeUtf8Part(OutputStream out, String boundary, String key, String value) throws IOException {
        String part = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                + (value == null ? "" : value) + "\r\n";
        out.write(part.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes UTF-8 in 1024-char chunks until end of stream, and a null stream gives "". Closing
     * the stream is left to the caller.
     */
    private static String readStreamAsString(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return "";
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        char[] chunk = new char[1024];
        int read;
        while ((read = reader.read(chunk)) != -1) {
            builder.append(chunk, 0, read);
        }
        return builder.toString();
    }

    /**
     * A JSON code of 0 means success; any other code, or a missing one (which defaults to -1), is
     * a failure. data.daily_quota_reset_at is passed only into failures. A missing or non-object
     * data leaves it at 0. For example, {"code":7,"data":{"daily_quota_reset_at":12345}} gives a
     * failure carrying 12345.
     */
    private static UploadResult parseResponse(int httpCode, String responseBody) {
        // Stays empty when the body is not valid JSON.
        String traceId = "";
        if (responseBody == null || responseBody.length() == 0) {
            return UploadResult.fail(httpCode, -1, "empty response", "");
        }
        try {
            JSONObject jsonObject = new JSONObject(responseBody);
            int gatewayCode = jsonObject.optInt("code", -1);
            String gatewayMsg = jsonObject.optString("msg", "");
            traceId = jsonObject.optString("trace_id", "");
            long dailyQuotaResetAtUnixSeconds = 0L;
            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    dailyQuotaResetAtUnixSeconds = dataObject.optLong("daily_quota_reset_at", 0L);
                }
            }
            if (gatewayCode == 0) {
                return UploadResult.ok(httpCode, gatewayCode, gatewayMsg, traceId);
            }
            return UploadResult.fail(httpCode, gatewayCode, gatewayMsg, traceId, dailyQuotaResetAtUnixSeconds);
        } catch (Exception e) {
            // A body that does not parse as a JSON object becomes a failure whose message is the
            // raw body text.
            return UploadResult.fail(httpCode, -1, responseBody != null ? responseBody : e.getMessage(), traceId);
        }
    }

    /**
     * Immutable outcome of one upload. success is true only through ok. httpCode is 0 when no HTTP
     * status was obtained, and gatewayCode is -1 when the gateway code is missing or unreadable.
     */
    public static final class UploadResult {
        public final boolean success;
        public final int httpCode;
        public final int gatewayCode;
        public final String message;
        public final String traceId;
        /**
         * 响应体 data.daily_quota_reset_at（Unix 秒）；仅失败结果会带上该值，成功时为 0。
         */
        public final long dailyQuotaResetAtUnixSeconds;

        private UploadResult(boolean success,
                             int httpCode,
                             int gatewayCode,
                             String message,
                             String traceId,
                             long dailyQuotaResetAtUnixSeconds) {
            this.success = success;
            this.httpCode = httpCode;
            this.gatewayCode = gatewayCode;
            this.message = message;
            this.traceId = traceId;
            this.dailyQuotaResetAtUnixSeconds = dailyQuotaResetAtUnixSeconds;
        }

        /**
         * Package-private, so success results are created only inside this package. The quota
         * reset time is fixed to 0.
         */
        static UploadResult ok(int httpCode, int gatewayCode, String message, String traceId) {
            return new UploadResult(true, httpCode, gatewayCode, message, traceId, 0L);
        }

        /**
         * Shorthand for the five-argument fail, with a quota reset time of 0.
         */
        public static UploadResult fail(int httpCode, int gatewayCode, String message, String traceId) {
            return fail(httpCode, gatewayCode, message, traceId, 0L);
        }

        public static UploadResult fail(int httpCode,
                                        int gatewayCode,
                                        String message,
                                        String traceId,
                                        long dailyQuotaResetAtUnixSeconds) {
            return new UploadResult(false, httpCode, gatewayCode, message, traceId, dailyQuotaResetAtUnixSeconds);
        }
    }

}
