/* Stand-in for libggwave, the sound-wave data library that com.velleno.p6slite.ggwave.GgWaveNative
 * loads before ggwave_android (not served). It only needs to load: the natives live in ggwave.c.
 * native-libs: ggwave
 */
