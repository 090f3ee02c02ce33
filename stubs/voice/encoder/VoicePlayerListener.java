// Stand-in for the vendor's sound-wave Wi-Fi pairing library (proprietary jar, not served).
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
