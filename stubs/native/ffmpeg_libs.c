/* Stand-in for the FFmpeg libraries that com.welteren.core.FfmpegIF loads before StreamerClient
 * (not served). They only need to load: every FfmpegIF native lives in ffmpeg_streamer.c.
 * native-libs: avutil swresample avcodec avformat swscale avfilter
 */
