/*
 * Recognizes and splits the native crash line that reports a signal, a code and a fault address.
 * isSignalLine checks the line's shape, and parse pulls the numbers, their descriptions and the
 * address into a Result. Any part parse cannot find stays -1 or null. parse does not require
 * isSignalLine to have accepted the line first.
 */
package com.alipay.mobile.common.logging.util.crash;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-logging", ExportJarName = "unknown", Level = "lib", Product = ":android-phone-mobilesdk-logging")
public class CrashSignalParser {

    private CrashSignalParser() {
    }

    /**
     * A line qualifies when, after leading spaces or tabs, it starts with "signal " and contains
     * both a code token and a fault addr token, each preceded by ", " or by two spaces.
     */
    public static boolean isSignalLine(String line) {
        if (line == null) {
            return false;
        }

        int firstNonBlank = findFirstNonBlankIndex(line);
        if (firstNonBlank < 0) {
            return false;
        }

        if (!line.startsWith("signal ", firstNonBlank)) {
            return false;
        }

        boolean hasCodeToken = line.indexOf(", code ") >= 0
                || line.indexOf("  code ") >= 0;
        boolean hasFaultToken = line.indexOf(", fault addr ") >= 0
                || line.indexOf("  fault addr ") >= 0;
        return hasCodeToken && hasFaultToken;
    }

    private static int findFirstNonBlankIndex(String line) {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c != ' ' && c != '\t') {
                return i;
            }
        }
        return -1;
    }

    /**
     * For "signal 11 (SIGSEGV), code 1 (SEGV_MAPERR), fault addr 0x0", the text between "signal "
     * and ", code " is "11 (SIGSEGV)", giving signal 11 and signalDesc "(SIGSEGV)". The code part
     * gives 1 and "(SEGV_MAPERR)", and faultAddr is "0x0". Descriptions keep their parentheses,
     * and only the second space-separated word is kept as the description.
     */
    public static Result parse(String signalLine) {
        Result result = new Result();
        if (signalLine == null) {
            return result;
        }

        int signalStart = signalLine.indexOf("signal ");
        int signalEnd = indexOfEither(signalLine, ", code ", "  code ");
        if (signalStart >= 0 && signalEnd > signalStart) {
            String signalPart = signalLine.substring(signalStart + "signal ".length(), signalEnd);
            String[] signalParts = signalPart.split(" ");
            try {
                result.signal = Integer.parseInt(signalParts[0]);
            } catch (NumberFormatException ignored) {
                // keep -1
            }
            if (signalParts.length >= 2) {
                result.signalDesc = signalParts[1];
            }
        }

        // The first "code " anywhere in the line is taken, so it must come before the fault
        // address token for this part to be read.
        int codeStart = signalLine.indexOf("code ");
        int codeEnd = indexOfEither(signalLine, ", fault addr ", "  fault addr ");
        if (codeStart >= 0 && codeEnd > codeStart) {
            String codePart = signalLine.substring(codeStart + "code ".length(), codeEnd);
            String[] codeParts = codePart.split(" ");
            try {
                result.code = Integer.parseInt(codeParts[0]);
            } catch (NumberFormatException ignored) {
                // keep -1
            }
            if (codeParts.length >= 2) {
                result.codeDesc = codeParts[1];
            }
        }

        int faultStart = signalLine.indexOf("fault addr ");
        if (faultStart >= 0) {
            // Everything after the token, up to the end of the line, becomes the address,
            // including any trailing text.
            result.faultAddr = signalLine.substring(faultStart + "fault addr ".length());
        }

        return result;
    }

    /**
     * Returns the primary token's index if it occurs anywhere, and falls back to the second token
     * only when the first is absent; gives -1 when neither occurs.
     */
    private static int indexOfEither(String text, String primary, String fallback) {
        int index = text.indexOf(primary);
        return index >= 0 ? index : text.indexOf(fallback);
    }

    @MpaasClassInfo(BundleName = "android-phone-mobilesdk-logging", ExportJarName = "unknown", Level = "lib", Product = ":android-phone-mobilesdk-logging")
    public static class Result {
        public int signal = -1;
        public String signalDesc;
        public int code = -1;
        public String codeDesc;
        public String faultAddr;
    }
}
