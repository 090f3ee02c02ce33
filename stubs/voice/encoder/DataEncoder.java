// Stand-in for the vendor's sound-wave Wi-Fi pairing library (proprietary jar, not served). Turns
// text into the symbol string VoicePlayer plays: the UTF-8 bytes as hex digits, one tone each.
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encodeString(String text) {
        if (text == null) return "";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
        }
        return sb.toString();
    }
}
