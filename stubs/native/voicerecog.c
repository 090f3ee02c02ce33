/* Stand-in for libvoiceRecog, the sound-wave Wi-Fi pairing library that
 * com.velleno.p6slite.linkwill.sinvoice.LinkWiFiConfigApi loads (not served). LinkWiFiConfigApi
 * declares no native method and the tones are made by the voice.encoder stand-in in stubs/, so
 * the library only needs to load.
 * native-libs: voiceRecog
 */
