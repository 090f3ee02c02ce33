/*
 * Converts a GB28181 device configuration between XML text and the GB28181Config object graph in
 * both directions, using Android's XmlPull API. parseXml walks the pull-parser events once. It
 * keeps a "current" pointer for the root, the server block, each of the three lists and the entry
 * being filled, so each leaf tag goes to whichever objects are open at that moment. toXmlString
 * writes the same element names back and uses writeTag to drop null strings. Both methods catch
 * every exception, print its stack trace and return null or whatever had been built, so callers
 * must check the result.
 */
package com.velleno.p6slite.model.converter;

import android.util.Xml;

import com.velleno.p6slite.model.GB28181Config;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GB28181ConfigParser {

    /**
     * XML 转实体类
     */
    public static GB28181Config parseXml(String xml) {
        // Stays null until the GB28181Cfg start tag is seen, so a document with a different root
        // returns null and every config-level field below is skipped.
        GB28181Config config = null;
        // Open-element pointers. The server and entry pointers are cleared at their closing tags,
        // but the three list pointers stay set until the method returns, so an entry that appears
        // after its list has closed still joins that list.
        GB28181Config.ServerCfg currentServerCfg = null;
        GB28181Config.AlarmInInfoList currentAlarmInInfoList = null;
        GB28181Config.AlarmInInfo currentAlarmInInfo = null;
        GB28181Config.VideoOutInfoList currentVideoOutInfoList = null;
        GB28181Config.VideoOutInfo currentVideoOutInfo = null;
        GB28181Config.AudioOutInfoList currentAudioOutInfoList = null;
        GB28181Config.AudioOutInfo currentAudioOutInfo = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local name, so a prefixed tag with
            // a declared prefix still matches the plain names below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null xml makes this line throw, and the catch below turns that into a null result.
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();

            // Each pass handles the current event, then parser.next() at the bottom advances; the
            // START_TAG branches may call next() themselves to read an element's text.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, so every string comparison below
                // fails for them.
                String tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A second GB28181Cfg start tag would replace config with a fresh object
                        // and drop everything parsed before it; Version is null when the attribute
                        // is absent.
                        if ("GB28181Cfg".equals(tagName)) {
                            config = new GB28181Config();
                            config.Version = parser.getAttributeValue(null, "Version");
                        } else if ("ServerCfg".equals(tagName)) {
                            currentServerCfg = new GB28181Config.ServerCfg();
                            // The server block is attached only when a root already exists;
                            // otherwise it is still filled but cannot be reached from the result.
                            if (config != null) config.ServerCfg = currentServerCfg;
                            currentServerCfg.Version = parser.getAttributeValue(null, "Version");
                        } else if ("AlarmInInfoList".equals(tagName)) {
                            currentAlarmInInfoList = new GB28181Config.AlarmInInfoList();
                            currentAlarmInInfoList.Version = parser.getAttributeValue(null, "Version");
                            if (config != null) config.AlarmInInfoList = currentAlarmInInfoList;
                        } else if ("AlarmInInfo".equals(tagName)) {
                            currentAlarmInInfo = new GB28181Config.AlarmInInfo();
                            // The entry is appended only if the list already holds a non-null
                            // collection; otherwise its fields are still parsed, but it is never
                            // attached.
                            if (currentAlarmInInfoList != null && currentAlarmInInfoList.AlarmInInfo != null) {
                                currentAlarmInInfoList.AlarmInInfo.add(currentAlarmInInfo);
                            }
                        } else if ("VideoOutInfoList".equals(tagName)) {
                            currentVideoOutInfoList = new GB28181Config.VideoOutInfoList();
                            currentVideoOutInfoList.Version = parser.getAttributeValue(null, "Version");
                            if (config != null) config.VideoOutInfoList = currentVideoOutInfoList;
                        } else if ("VideoOutInfo".equals(tagName)) {
                            currentVideoOutInfo = new GB28181Config.VideoOutInfo();
                            // Same attachment rule as for AlarmInInfo.
                            if (currentVideoOutInfoList != null && currentVideoOutInfoList.VideoOutInfo != null) {
                                currentVideoOutInfoList.VideoOutInfo.add(currentVideoOutInfo);
                            }
                        } else if ("AudioOutInfoList".equals(tagName)) {
                            currentAudioOutInfoList = new GB28181Config.AudioOutInfoList();
                            currentAudioOutInfoList.Version = parser.getAttributeValue(null, "Version");
                            if (config != null) config.AudioOutInfoList = currentAudioOutInfoList;
                        } else if ("AudioOutInfo".equals(tagName)) {
                            currentAudioOutInfo = new GB28181Config.AudioOutInfo();
                            if (currentAudioOutInfoList != null && currentAudioOutInfoList.AudioOutInfo != null) {
                                currentAudioOutInfoList.AudioOutInfo.add(currentAudioOutInfo);
                            }
                        } else {
                            // Leaf tags are tested against every open group in turn, not just the
                            // innermost one, so a config-level name such as Enable sets the root
                            // field wherever it is nested under the root.
                            if (config != null) {
                                if ("Enable".equals(tagName)) {
                                    // next() moves from the start tag onto its text event, so
                                    // getText returns the element's content; for an empty element
                                    // it lands on the END_TAG instead, where getText gives null.
                                    parser.next();
                                    // Boolean.parseBoolean ignores case, so TRUE and true both
                                    // give true; null or any other text gives false rather than an
                                    // error.
                                    config.Enable = Boolean.parseBoolean(parser.getText());
                                } else if ("ProtocolVersion".equals(tagName)) {
                                    parser.next();
                                    config.ProtocolVersion = parser.getText();
                                } else if ("HeartbeatInterval".equals(tagName)) {
                                    parser.next();
                                    // Integer.parseInt throws on null, empty, padded or
                                    // non-numeric text, which aborts the whole parse and returns
                                    // the config filled so far.
                                    config.HeartbeatInterval = Integer.parseInt(parser.getText());
                                } else if ("MaxHeartbeatTimeoutCount".equals(tagName)) {
                                    parser.next();
                                    config.MaxHeartbeatTimeoutCount = Integer.parseInt(parser.getText());
                                } else if ("RegisterExpire".equals(tagName)) {
                                    parser.next();
                                    config.RegisterExpire = Integer.parseInt(parser.getText());
                                } else if ("RegisterInterval".equals(tagName)) {
                                    parser.next();
                                    config.RegisterInterval = Integer.parseInt(parser.getText());
                                } else if ("RegisterState".equals(tagName)) {
                                    parser.next();
                                    // String fields keep the text exactly as read, surrounding
                                    // whitespace included.
                                    config.RegisterState = parser.getText();
                                } else if ("StreamType".equals(tagName)) {
                                    parser.next();
                                    config.StreamType = parser.getText();
                                } else if ("VoiceTalkTransportType".equals(tagName)) {
                                    parser.next();
                                    config.VoiceTalkTransportType = parser.getText();
                                } else if ("DevieceSIPPort".equals(tagName)) {
                                    parser.next();
                                    config.DevieceSIPPort = Integer.parseInt(parser.getText());
                                }
                            }

                            // These tags are read only between ServerCfg's start and end tags,
                            // because the pointer is cleared at the end tag.
                            if (currentServerCfg != null) {
                                if ("ServerID".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.ServerID = parser.getText();
                                } else if ("ServerRegion".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.ServerRegion = parser.getText();
                                } else if ("ServerIpAddress".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.ServerIpAddress = parser.getText();
                                } else if ("ServerPort".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.ServerPort = Integer.parseInt(parser.getText());
                                } else if ("UserName".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.UserName = parser.getText();
                                } else if ("UserAuthID".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.UserAuthID = parser.getText();
                                } else if ("Password".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.Password = parser.getText();
                                } else if ("TransportLayType".equals(tagName)) {
                                    parser.next();
                                    currentServerCfg.TransportLayType = parser.getText();
                                }
                            }

                            // ID appears in all three entry kinds and goes to every open entry
                            // pointer, which is normally just one because each is cleared at its
                            // own end tag.
                            if (currentAlarmInInfo != null) {
                                if ("ID".equals(tagName)) {
                                    parser.next();
                                    currentAlarmInInfo.ID = Integer.parseInt(parser.getText());
                                } else if ("AlarmInID".equals(tagName)) {
                                    parser.next();
                                    currentAlarmInInfo.AlarmInID = parser.getText();
                                }
                            }

                            if (currentVideoOutInfo != null) {
                                if ("ID".equals(tagName)) {
                                    parser.next();
                                    currentVideoOutInfo.ID = Integer.parseInt(parser.getText());
                                } else if ("VideoOutID".equals(tagName)) {
                                    parser.next();
                                    currentVideoOutInfo.VideoOutID = parser.getText();
                                }
                            }

                            if (currentAudioOutInfo != null) {
                                if ("ID".equals(tagName)) {
                                    parser.next();
                                    currentAudioOutInfo.ID = Integer.parseInt(parser.getText());
                                } else if ("AudioOutID".equals(tagName)) {
                                    parser.next();
                                    currentAudioOutInfo.AudioOutID = parser.getText();
                                }
                            }
                        }
                        break;

                    // Clearing these pointers stops leaf tags that follow a closed block from
                    // being written into it.
                    case XmlPullParser.END_TAG:
                        if ("ServerCfg".equals(tagName)) {
                            currentServerCfg = null;
                        } else if ("AlarmInInfo".equals(tagName)) {
                            currentAlarmInInfo = null;
                        } else if ("VideoOutInfo".equals(tagName)) {
                            currentVideoOutInfo = null;
                        } else if ("AudioOutInfo".equals(tagName)) {
                            currentAudioOutInfo = null;
                        }
                        break;
                }

                // Runs after every event, including after a branch has consumed the text with its
                // own next(), so the loop then lands on that element's END_TAG.
                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any failure, such as a malformed document or a bad number, ends parsing here; config
            // keeps the fields set before it.
            e.printStackTrace();
        }

        // Null when no GB28181Cfg root was reached or the input failed before it.
        return config;
    }

    /**
     * 实体类转 XML
     */
    public static String toXmlString(GB28181Config config) {
        // A null config yields null rather than an empty document.
        if (config == null) return null;

        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            // Writes an XML declaration with encoding UTF-8 and standalone set to yes.
            serializer.startDocument("UTF-8", true);
            // Indentation adds whitespace text only between elements, and parseXml ignores it
            // because those events carry no tag name.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "GB28181Cfg");
            // Attributes must be written straight after their startTag, before any child or text,
            // so each Version is set as soon as its tag opens.
            if (config.Version != null) {
                serializer.attribute(null, "Version", config.Version);
            }

            // ServerCfg
            if (config.ServerCfg != null) {
                // The server block is written only when it is present, unlike the three lists
                // below.
                serializer.startTag(null, "ServerCfg");
                if (config.ServerCfg.Version != null) {
                    serializer.attribute(null, "Version", config.ServerCfg.Version);
                }
                writeTag(serializer, "ServerID", config.ServerCfg.ServerID);
                writeTag(serializer, "ServerRegion", config.ServerCfg.ServerRegion);
                writeTag(serializer, "ServerIpAddress", config.ServerCfg.ServerIpAddress);
                // Primitive fields always appear because String.valueOf never gives null, so an
                // unset port is written as 0.
                writeTag(serializer, "ServerPort", String.valueOf(config.ServerCfg.ServerPort));
                writeTag(serializer, "UserName", config.ServerCfg.UserName);
                writeTag(serializer, "UserAuthID", config.ServerCfg.UserAuthID);
                writeTag(serializer, "Password", config.ServerCfg.Password);
                writeTag(serializer, "TransportLayType", config.ServerCfg.TransportLayType);
                serializer.endTag(null, "ServerCfg");
            }

            // AlarmInInfoList
            serializer.startTag(null, "AlarmInInfoList");
            // The list element is written even when the list is null, with Version falling back to
            // "1.0", so a config parsed without lists still serializes them as empty elements.
            serializer.attribute(null, "Version", (config.AlarmInInfoList != null && config.AlarmInInfoList.Version != null) ? config.AlarmInInfoList.Version : "1.0");
            // Each entry writes its ID as a decimal string and omits AlarmInID when it is null; a
            // null or empty collection leaves the list element with no children.
            if (config.AlarmInInfoList != null && config.AlarmInInfoList.AlarmInInfo != null && !config.AlarmInInfoList.AlarmInInfo.isEmpty()) {
                for (GB28181Config.AlarmInInfo info : config.AlarmInInfoList.AlarmInInfo) {
                    serializer.startTag(null, "AlarmInInfo");
                    writeTag(serializer, "ID", String.valueOf(info.ID));
                    writeTag(serializer, "AlarmInID", info.AlarmInID);
                    serializer.endTag(null, "AlarmInInfo");
                }
            }
            serializer.endTag(null, "AlarmInInfoList");

            // VideoOutInfoList
            serializer.startTag(null, "VideoOutInfoList");
            // Same rules as the alarm list: always written, and Version defaults to "1.0".
            serializer.attribute(null, "Version", (config.VideoOutInfoList != null && config.VideoOutInfoList.Version != null) ? config.VideoOutInfoList.Version : "1.0");
            if (config.VideoOutInfoList != null && config.VideoOutInfoList.VideoOutInfo != null && !config.VideoOutInfoList.VideoOutInfo.isEmpty()) {
                for (GB28181Config.VideoOutInfo info : config.VideoOutInfoList.VideoOutInfo) {
                    serializer.startTag(null, "VideoOutInfo");
                    writeTag(serializer, "ID", String.valueOf(info.ID));
                    writeTag(serializer, "VideoOutID", info.VideoOutID);
                    serializer.endTag(null, "VideoOutInfo");
                }
            }
            serializer.endTag(null, "VideoOutInfoList");

            // AudioOutInfoList
            serializer.startTag(null, "AudioOutInfoList");
            serializer.attribute(null, "Version", (config.AudioOutInfoList != null && config.AudioOutInfoList.Version != null) ? config.AudioOutInfoList.Version : "1.0");
            if (config.AudioOutInfoList != null && config.AudioOutInfoList.AudioOutInfo != null && !config.AudioOutInfoList.AudioOutInfo.isEmpty()) {
                for (GB28181Config.AudioOutInfo info : config.AudioOutInfoList.AudioOutInfo) {
                    serializer.startTag(null, "AudioOutInfo");
                    writeTag(serializer, "ID", String.valueOf(info.ID));
                    writeTag(serializer, "AudioOutID", info.AudioOutID);
                    serializer.endTag(null, "AudioOutInfo");
                }
            }
            serializer.endTag(null, "AudioOutInfoList");

            // Base Config fields
            writeTag(serializer, "Enable", String.valueOf(config.Enable));
            // Root fields come after the lists. parseXml matches these names wherever they occur
            // under the root, so their order does not affect reading them back, and the lowercase
            // true or false written for Enable reads back correctly.
            writeTag(serializer, "ProtocolVersion", config.ProtocolVersion);
            writeTag(serializer, "HeartbeatInterval", String.valueOf(config.HeartbeatInterval));
            writeTag(serializer, "MaxHeartbeatTimeoutCount", String.valueOf(config.MaxHeartbeatTimeoutCount));
            writeTag(serializer, "RegisterExpire", String.valueOf(config.RegisterExpire));
            writeTag(serializer, "RegisterInterval", String.valueOf(config.RegisterInterval));
            writeTag(serializer, "RegisterState", config.RegisterState);
            writeTag(serializer, "StreamType", config.StreamType);
            writeTag(serializer, "VoiceTalkTransportType", config.VoiceTalkTransportType);
            writeTag(serializer, "DevieceSIPPort", String.valueOf(config.DevieceSIPPort));

            serializer.endTag(null, "GB28181Cfg");
            // endDocument closes any tags still open and flushes the output into writer.
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Any serializer error gives null, never a partial document.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes tag as a text-only element, or nothing when value is null; text() escapes characters
     * such as & and <. An empty string still produces an element with no text, which parseXml
     * reads as null, and for numeric tags that makes parseInt throw.
     */
    private static void writeTag(XmlSerializer serializer, String tag, String value) throws IOException {
        if (value != null) {
            serializer.startTag(null, tag);
            serializer.text(value);
            serializer.endTag(null, tag);
        }
    }
}
