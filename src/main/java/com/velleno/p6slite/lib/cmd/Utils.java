/*
 * Static helpers that split a raw HTTP reply into status line and body, read XML with Android's
 * pull parser, and build small ResponseStatus XML documents. CmdManager first screens the reply
 * with checkInvalid, extracts the body and its root element, then either parses a ResponseStatus
 * or pulls a command from an HTML page and wraps it with generateNotSupportXml.
 */
package com.velleno.p6slite.lib.cmd;

import android.text.TextUtils;
import android.util.Xml;

import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {
    public static final String DID = "DID";
    public static final String TAG_HTML = "HTML";
    public static final String RESPONSE_STATUS = "ResponseStatus";
    public static final String SERIAL = "serialNo";
    public static final String CHANNEL = "channel";
    public static final String RESULT = "result";
    public static final short SEQ_MIN = 1;
    public static final short SEQ_MAX = 23767;
    public static final long TIME_OUT = 12 * 1000;

    public static InputStream str2Is(String str) {
        // Wraps the string's bytes so the pull parser can read it as a stream.
        return new ByteArrayInputStream(str.getBytes());
    }

    public static int getResponseCode(String httpResponse) {
        // Reads the three characters after the first space of the trimmed status line, e.g.
        // "HTTP/1.1 200 OK" gives start 9 and "200"; a line with no space, or a reply with no
        // newline, gives -1.
        String headLine = getHeadLine(httpResponse);
        if (headLine != null && headLine.length() != 0) {
            headLine = headLine.trim();
            int startIndex = headLine.indexOf(" ") + 1;
            if (startIndex == 0) {
                return -1;
            }
            int endIndex = startIndex + 3;
            // A status line with fewer than three characters after the space is cut at its end.
            if (endIndex > headLine.length()) {
                endIndex = headLine.length();
            }
            return Integer.parseInt(headLine.substring(startIndex, endIndex));
        }
        return -1;
    }

    public static String getHeadLine(String httpResponse) {
        // The newline must sit at an index above 0, otherwise "" is returned; a \r before it stays
        // in the line, and getResponseCode trims it.
        int endIndex = httpResponse.indexOf("\n");
        if (endIndex > 0) {
            return httpResponse.substring(0, endIndex);
        }
        return "";
    }

    public static String getResponseXML(String httpResponse) {
        if (TextUtils.isEmpty(httpResponse)) {
            return null;
        }
        // The body runs from after the first blank line to the last newline, e.g. "HTTP/1.1 200
        // OK\r\n\r\n<a/>\n" gives "<a/>". With no newline after the body, the end falls inside the
        // separator, substring throws, and "" is returned.
        int startIndex = httpResponse.indexOf("\r\n\r\n");
        int endIndex = httpResponse.lastIndexOf("\n");
        if (startIndex > 0 && endIndex > 0 && startIndex <= endIndex) {
            try {
                return httpResponse.substring(startIndex + 4, endIndex);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String getXmlRoot(String xml) {
        // Returns the name of the first element, or null for empty input, a parse error, or text
        // without any element.
        if (TextUtils.isEmpty(xml)) return null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(str2Is(xml), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        return parser.getName();
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean checkInvalid(String httpResponse) {
        // True for null or empty input and for text containing neither error phrase; false only
        // when one of the two phrases appears.
        return httpResponse == null || httpResponse.length() <= 0 || !httpResponse.contains("invalid command") && !httpResponse.contains("the data is invalid");
    }

    public static RESPONSESTATUS parseResponse(String xml) {
        RESPONSESTATUS res = new RESPONSESTATUS();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(str2Is(xml), "UTF-8");
            // Walks every element; if requestURL or statusCode appears more than once the last
            // value wins, and a parse error returns whatever was read so far.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        switch (name) {
                            case "requestURL":
                                res.requestURL = parser.nextText();
                                break;
                            case "statusCode":
                                res.statusCode = parser.nextText();
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String getCmdFromHtml(String xml) {
        // The lookarounds leave out the brackets and the lazy .*? stops at the first closing
        // bracket, e.g. "x[ab]y[cd]" gives "ab"; with no bracket pair on one line the result is
        // null.
        String regex = "(?<=\\[).*?(?=\\])";
        return getValue(regex, xml);
    }

    public static String getValue(String regex, String str) {
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(str);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static RESPONSESTATUS generateNotSupportResponse(String xml) {
        RESPONSESTATUS res = new RESPONSESTATUS();
        res.statusCode = "16002";
        res.requestURL = getCmdFromHtml(xml);
        return res;
    }

    public static String generateNotSupportXml(String requestURL) {
        // For requestURL "Q" this builds a ResponseStatus element with Version="1.0" holding
        // <requestURL>Q</requestURL> and <statusCode>16002</statusCode>, each on its own line.
        return tag(RESPONSE_STATUS,
                leaf("requestURL", requestURL),
                leaf("statusCode", "16002"));
    }

    public static String tag(String name, String... children) {
        // Children are joined in argument order with nothing added between them; each leaf already
        // ends in a newline.
        StringBuilder builder = new StringBuilder();
        for (String child : children) {
            builder.append(child);
        }
        return "<" + name + " Version=\"1.0\">\n" +
                builder.toString() +
                "</" + name + ">\n";
    }

    public static String leaf(String name, String value) {
        // value is concatenated as is, so a null value becomes the text "null".
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    public static void logI(String tag, String msg) {
    }
}
