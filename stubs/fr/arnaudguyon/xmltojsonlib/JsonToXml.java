// Stand-in for XmlToJson (not served): converts a JSON text to XML.
package fr.arnaudguyon.xmltojsonlib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Each key becomes an element: an object gives child elements, an array repeats the element once
 * per item, anything else becomes the element's text. Invalid JSON gives just the XML header.
 */
public class JsonToXml {

    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private final JSONObject mJson;

    private JsonToXml(JSONObject json) {
        mJson = json;
    }

    /**
     * Takes only a JSON string and has no forceAttribute or forceContent options, unlike the
     * library. So every key here becomes an element, and none becomes an attribute or the
     * element's text.
     */
    public static class Builder {
        private final String mJson;

        public Builder(String jsonString) {
            mJson = jsonString;
        }

        public JsonToXml build() {
            JSONObject json;
            try {
                json = new JSONObject(mJson);
            } catch (Exception e) {
                json = null;
            }
            return new JsonToXml(json);
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(HEADER);
        if (mJson != null) {
            appendChildren(b, mJson);
        }
        return b.toString();
    }

    private static void appendChildren(StringBuilder b, JSONObject o) {
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = o.opt(key);
            if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    appendElement(b, key, a.opt(i));
                }
            } else {
                appendElement(b, key, v);
            }
        }
    }

    private static void appendElement(StringBuilder b, String name, Object v) {
        if (v == null || v == JSONObject.NULL) {
            b.append('<').append(name).append("/>");
            return;
        }
        b.append('<').append(name).append('>');
        if (v instanceof JSONObject) {
            appendChildren(b, (JSONObject) v);
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                appendElement(b, name, a.opt(i));
            }
        } else {
            escape(b, String.valueOf(v));
        }
        b.append("</").append(name).append('>');
    }

    private static void escape(StringBuilder b, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
    }
}
