// Stand-in for XmlToJson (not served): converts XML to org.json objects.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * {root: value}. An element with neither attributes nor child elements becomes its text; otherwise
 * an object of its attributes, its children (a name that repeats becomes an array, in document
 * order) and its text under "content". Texts and attribute values that are plain numbers become
 * Integer/Long/Double, everything else stays a String. Invalid XML gives null.
 */
public class XmlToJson {

    private static final String CONTENT = "content";
    private static final Pattern INTEGER = Pattern.compile("-?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("-?\\d*\\.\\d+");

    private final JSONObject mJson;

    private XmlToJson(JSONObject json) {
        mJson = json;
    }

    /**
     * Takes only the XML text and has none of the library's per-path options, such as forceList or
     * forceIntegerForPath. So a name that occurs once is never an array, and whether a value
     * becomes a number is decided only by typed.
     */
    public static class Builder {
        private final String mXml;

        public Builder(String xmlString) {
            mXml = xmlString;
        }

        public XmlToJson build() {
            return new XmlToJson(convert(mXml));
        }
    }

    public JSONObject toJson() {
        return mJson;
    }

    @Override
    public String toString() {
        return mJson == null ? null : mJson.toString();
    }

    public String toFormattedString() {
        try {
            return mJson == null ? null : mJson.toString(3);
        } catch (JSONException e) {
            return null;
        }
    }

    private static final class Node {
        final String name;
        final Map<String, String> attributes = new LinkedHashMap<>();
        final List<Node> children = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Node(String name) {
            this.name = name;
        }
    }

    private static JSONObject convert(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            List<Node> stack = new ArrayList<>();
            Node root = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev == XmlPullParser.START_TAG) {
                    Node n = new Node(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        n.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    if (stack.isEmpty()) {
                        root = n;
                    } else {
                        stack.get(stack.size() - 1).children.add(n);
                    }
                    stack.add(n);
                } else if (ev == XmlPullParser.END_TAG) {
                    stack.remove(stack.size() - 1);
                } else if (ev == XmlPullParser.TEXT && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).text.append(parser.getText());
                }
            }
            if (root == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            json.put(root.name, value(root));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object value(Node n) throws JSONException {
        String text = n.text.toString().trim();
        if (n.attributes.isEmpty() && n.children.isEmpty()) {
            return typed(text);
        }
        JSONObject o = new JSONObject();
        for (Map.Entry<String, String> a : n.attributes.entrySet()) {
            o.put(a.getKey(), typed(a.getValue()));
        }
        Map<String, List<Node>> byName = new LinkedHashMap<>();
        for (Node c : n.children) {
            List<Node> list = byName.get(c.name);
            if (list == null) {
                list = new ArrayList<>();
                byName.put(c.name, list);
            }
            list.add(c);
        }
        for (Map.Entry<String, List<Node>> e : byName.entrySet()) {
            if (e.getValue().size() == 1) {
                o.put(e.getKey(), value(e.getValue().get(0)));
            } else {
                JSONArray array = new JSONArray();
                for (Node c : e.getValue()) {
                    array.put(value(c));
                }
                o.put(e.getKey(), array);
            }
        }
        if (!text.isEmpty()) {
            o.put(CONTENT, typed(text));
        }
        return o;
    }

    private static Object typed(String s) {
        if (s == null) {
            return "";
        }
        try {
            if (INTEGER.matcher(s).matches()) {
                long v = Long.parseLong(s);
                if (v == (int) v) {
                    return (int) v;
                }
                return v;
            }
            if (DECIMAL.matcher(s).matches()) {
                return Double.valueOf(s);
            }
        } catch (NumberFormatException ignored) {
            // too long for a number: keep the text
        }
        return s;
    }
}
