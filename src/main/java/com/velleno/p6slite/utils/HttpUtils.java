/*
 * Static string helpers for raw HTTP responses that carry XML. They read the status code from the
 * first line, cut out the body after the header blank line, read the XML root element name, and
 * trim XML down to its root element. No state is kept between calls.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class HttpUtils {

    public static final int HTTP_200 = 200;
    public static final int HTTP_404 = 404;
    public static final int HTTP_401 = 401;


    /**
     * getBytes with no argument encodes using the platform default charset.
     */
    public static InputStream str2Is(String httpXML) {
        return new ByteArrayInputStream(httpXML.getBytes());
    }

    public static void handleCode(Context context, String code) {

    }

    /**
     * Reads the three characters after the first space of the head line. For "HTTP/1.1 200 OK\r\n"
     * the space is at 8, so t is 12 and "200" gives 200. Text that is not a number there throws
     * NumberFormatException to the caller.
     */
    public static int getResponseCode(String httpStr) {
        String head = getHeadLine(httpStr);
        if (head == null || head.length() == 0) {
            return -1;
        }
        head = head.trim();
        int i = head.indexOf(" ");
        // i + 1 == 0 means indexOf returned -1, so there is no space.
        if (i + 1 == 0) {
            return -1;
        }
        // Clamps the end to the line length, so a short line such as "HTTP/1.1 20" parses "20".
        int t = i + 4 > head.length() ? head.length() : i + 4;
        return Integer.parseInt(head.substring(i + 1, t));
    }

    public static String getHeadLine(String httpStr) {
        // Returns "" when there is no newline or the text starts with one, and getResponseCode
        // then returns -1.
        int i = httpStr.indexOf("\n");
        if (i <= 0) {
            return "";
        }
        String head = httpStr.substring(0, i);
        return head;
    }

    public static int defaultValue(int raw) {
        if (raw < 0) {
            raw = 0;
        }
        return raw;
    }

    public static String defaultValue(String raw) {

        if (raw == null) {
            raw = "";
        }
        return raw;

    }

    /**
     * The body lies between the first CRLF CRLF and the last "\n". For "H\r\n\r\n<a/>\n", begin is
     * 1 and end is 9, giving "<a/>". If begin + 4 passes end, substring throws and "" is returned.
     */
    public static String getResponseXML(String response) {
        int begin = response.indexOf("\r\n\r\n");
        int end = response.lastIndexOf("\n");
        if (begin <= 0 || end <= 0 || begin > end) {
            return "";
        }
        try {
            return response.substring(begin + 4, end);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isHttpError(int code) {
        // True for every code below 600 except 200: 404 and -1 give true, while 200 and 600 give
        // false.
        return code >= 600 || code == 200 ? false : true;
    }

    /**
     * Returns the root element's name, or null if parsing fails. If a feature cannot be set, the
     * error is only printed and parsing still goes ahead.
     */
    public static String getHttpXmlInfo(String xmlInfo) {
        String s = null;
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document document;
        try {
            document = reader.read(str2Is(xmlInfo));
            Element root = document.getRootElement();
            s = root.getName();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * A plain substring test on the text, not an XML-aware match.
     */
    public static boolean compareXmlAndTag(String xml, String tag) {
        if (xml == null || tag == null) {
            return false;
        }
        if (xml.contains(tag)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the text contains one of the two error phrases; null or empty text
     * returns true.
     */
    public static boolean checkInvalid(String httpStr) {

        if (httpStr == null || httpStr.length() <= 0) {
            return true;
        }

        if (httpStr.contains("invalid command") || httpStr.contains("the data is invalid")) {
            return false;
        }
        return true;
    }

    /**
     * Drops the UTF-8 declaration plus the one character after it. It then cuts the text just
     * after the first closing tag of the root name that RegexUtil.getXmlRoot reports. A closing
     * tag found at index 0 is not trimmed. Null input throws.
     */
    public static String getValidXml(String xmlStr) {
        if (xmlStr.contains("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")) {
            xmlStr = xmlStr.substring(xmlStr.indexOf("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>") + "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>".length() + 1);
        }
        String xmlType = RegexUtil.getXmlRoot(xmlStr);
        if (!TextUtils.isEmpty(xmlType)) {
            String endTag = "</" + xmlType + ">";
            if (xmlStr.indexOf(endTag) > 0) {
                xmlStr = xmlStr.substring(0, xmlStr.indexOf(endTag) + endTag.length());
            }
        }
        return xmlStr;
    }

}
