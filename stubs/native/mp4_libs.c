/* Stand-in for the MP4 and AAC libraries that com.welteren.core.Mp4V2Converter loads beside
 * libconverter (not served). They only need to load: every Mp4V2Converter native lives in
 * mp4_converter.c.
 * native-libs: mp4v2 faac fdk-aac
 */
