/*
 * Parses a JSON help-desk configuration and builds HTTPS chat links from it. parse requires the
 * expected type tag and six non-blank string fields, which it stores in FIELDS order, and it
 * checks that sub is a valid host label. buildUrl merges a base URL's own query with identity,
 * language and config parameters. The static helpers check newline-separated server lists, where
 * the bare chat domain may appear only after a real URL, and return their URLs, first URL or
 * hosts.
 */
package com.velleno.p6slite.activity.helpdesk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class UDeskConfig {
    /**
     * Bare domain that may stand alone on a server-list line; parseServerUrls stores it as this
     * exact constant.
     */
    final static String CHAT_DOMAIN = "udeskglobal.com";
    /**
     * Required config fields, in the order they are stored and later appended to the built query.
     */
    private static final String[] FIELDS = {"code", "key", "pid", "group", "chan", "sub"};
    /**
     * Query keys that buildUrl drops from the base URL because it writes its own values for them:
     * the five identity and language keys plus every FIELDS entry.
     */
    private static final Set<String> REPLACED = new HashSet<>(Arrays.asList("webtoken", "account", "mail", "did", "lang", "language", "code", "key", "pid", "group", "chan", "sub"));
    private final Map<String, String> values = new LinkedHashMap<>();

    /**
     * Any RuntimeException raised here becomes one IllegalArgumentException with a fixed message,
     * for example from malformed JSON, a non-object root, a missing nested object or a failed
     * check below.
     */
    public static UDeskConfig parse(String config) {
        try {
            JsonElement e = JsonParser.parseString(config);
            JsonObject root = e.getAsJsonObject();
            if (!"udesk".equals(requiredString(root, "type"))) throw new IllegalArgumentException();
            JsonObject udesk = root.getAsJsonObject("udesk");
            UDeskConfig result = new UDeskConfig();
            for (String field : FIELDS) result.values.put(field, requiredString(udesk, field));
            // sub must be one DNS label of 1 to 63 letters, digits or hyphens that does not start
            // or end with a hyphen, so chatHost yields a single label under the domain. A value
            // with surrounding spaces passes requiredString but fails here.
            if (!result.values.get("sub").matches("[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?"))
                throw new IllegalArgumentException();
            return result;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Invalid UDesk configuration");
        }
    }

    /**
     * Returns the value untrimmed. It rejects a null object, a missing or non-string member and a
     * blank string.
     */
    private static String requiredString(JsonObject object, String name) {
        JsonElement e = object == null ? null : object.get(name);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString() || e.getAsString().trim().isEmpty())
            throw new IllegalArgumentException();
        return e.getAsString();
    }

    public String chatHost() {
        return values.get("sub").toLowerCase(Locale.ROOT) + ".udeskglobal.com";
    }

    public static boolean isWebUrl(String url) {
        return parseWebUri(url) != null;
    }

    /**
     * Accepts only absolute https URIs with a non-empty host and no user-info part; a syntax error
     * yields null instead of an exception.
     */
    private static URI parseWebUri(String url) {
        if (url == null || url.isEmpty()) return null;
        try {
            URI u = new URI(url);
            if (!"https".equalsIgnoreCase(u.getScheme()) || u.getHost() == null || u.getHost().isEmpty() ||
                u.getRawUserInfo() != null) return null;
            return u;
        } catch (URISyntaxException | IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Returns the distinct lines in first-seen order. If any non-blank line is neither the bare
     * chat domain nor a valid web URL, the whole result is empty. The first entry must be a URL
     * whose host is not the chat domain: URL A, then the domain, then A again gives [A, domain],
     * while a list that starts with the domain gives an empty list.
     */
    static List<String> parseServerUrls(String input) {
        if (input == null || input.trim().isEmpty()) return Collections.emptyList();
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String line : input.split("\\r?\\n")) {
            String item = line.trim();
            if (item.isEmpty()) continue;
            if (CHAT_DOMAIN.equalsIgnoreCase(item)) {
                if (result.isEmpty()) return Collections.emptyList();
                result.add(CHAT_DOMAIN);
                continue;
            }
            URI u = parseWebUri(item);
            if (u == null) return Collections.emptyList();
            if (result.isEmpty() && CHAT_DOMAIN.equalsIgnoreCase(u.getHost())) return Collections.emptyList();
            result.add(item);
        }
        return result.isEmpty() ? Collections.emptyList() : new ArrayList<>(result);
    }

    /**
     * Checks only the first non-blank line, using the same first-entry rule as parseServerUrls.
     * Later lines are not checked, so this can return a URL while parseServerUrls returns an empty
     * list.
     */
    static String primaryServerUrl(String input) {
        if (input == null) return "";
        for (String line : input.split("\\r?\\n")) {
            String item = line.trim();
            if (!item.isEmpty()) {
                URI u = parseWebUri(item);
                return u == null || CHAT_DOMAIN.equalsIgnoreCase(u.getHost()) ? "" : item;
            }
        }
        return "";
    }

    static List<String> parseServerHosts(String input) {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        for (String item : parseServerUrls(input)) {
            // parseServerUrls stores the constant itself, so exact equals matches it even when the
            // input used other letter case.
            if (CHAT_DOMAIN.equals(item)) result.add(CHAT_DOMAIN);
            else {
                URI u = parseWebUri(item);
                if (u == null) return Collections.emptyList();
                // Hosts are lowercased, so URLs that differ only in host case or in path collapse
                // into one entry.
                result.add(u.getHost().toLowerCase(Locale.ROOT));
            }
        }
        return result.isEmpty() ? Collections.emptyList() : new ArrayList<>(result);
    }

    /**
     * Keeps the base URL's scheme, authority, path and fragment, and keeps raw query items whose
     * decoded key is not in REPLACED. It then appends the encoded identity, language and config
     * parameters in insertion order. Every failure, including a missing token from sanitizeToken,
     * surfaces as the same generic exception.
     */
    public String buildUrl(String base, String rawToken, String rawAccount, String rawPid, String rawLanguage) {
        if (!isWebUrl(base)) throw new IllegalArgumentException("Invalid customer service URL");
        try {
            URI u = new URI(base);
            StringBuilder query = new StringBuilder();
            if (u.getRawQuery() != null) {
                for (String item : u.getRawQuery().split("&")) {
                    if (item.isEmpty()) continue;
                    // Keys are decoded only for the comparison, and kept items stay in raw form. A
                    // malformed percent sequence makes decode throw.
                    String k = URLDecoder.decode(item.split("=", 2)[0], "UTF-8");
                    if (!REPLACED.contains(k)) append(query, item);
                }
            }
            Map<String, String> p = new LinkedHashMap<>();
            p.put("webtoken", sanitizeToken(rawToken));
            // An account containing '@' goes into mail and leaves account empty, e.g. "a@b" gives
            // account= and mail=a%40b; any other account takes the reverse.
            boolean email = rawAccount != null && rawAccount.contains("@");
            p.put("account", email ? "" : empty(rawAccount));
            p.put("mail", email ? rawAccount : "");
            p.put("did", empty(rawPid));
            p.put("lang", h5Language(rawLanguage));
            p.putAll(values);
            for (Map.Entry<String, String> e : p.entrySet()) append(query, e.getKey() + "=" + encode(e.getValue()));
            return u.getScheme() + "://" + u.getRawAuthority() + empty(u.getRawPath()) + "?" + query +
                (u.getRawFragment() == null ? "" : "#" + u.getRawFragment());
        } catch (URISyntaxException | UnsupportedEncodingException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid customer service parameters");
        }
    }

    /**
     * Each character other than a letter, digit or underscore becomes '_', e.g. "ab-c.1" gives
     * "ab_c_1". Only null or empty input throws, since spaces also become underscores.
     */
    public static String sanitizeToken(String token) {
        String result = empty(token).replaceAll("[^a-zA-Z0-9_]", "_");
        if (result.isEmpty()) throw new IllegalArgumentException("Missing customer identity");
        return result;
    }

    /**
     * Maps '_' to '-' and lowercases, so "zh_Hant_HK" gives "zh-TW" and "pt-BR" gives "pt". Plain
     * "zh", null and any unlisted language fall back to "en-us".
     */
    public static String h5Language(String value) {
        String key = empty(value).replace('_', '-').toLowerCase(Locale.ROOT);
        if (key.equals("zh-tw") || key.startsWith("zh-hant")) return "zh-TW";
        if (key.equals("zh-cn") || key.startsWith("zh-hans")) return "zh-cn";
        String root = key.split("-", 2)[0];
        if (Arrays.asList("es", "fr", "ja", "ko", "th", "id", "pt", "ru", "ar").contains(root)) return root;
        return "en-us";
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, which turns spaces into '+'. A literal '+' is already
        // "%2B", so the replace changes only spaces.
        return URLEncoder.encode(value, StandardCharsets.UTF_8.name()).replace("+", "%20");
    }

    private static void append(StringBuilder query, String value) {
        if (query.length() > 0) query.append('&');
        query.append(value);
    }

    private static String empty(String value) {
        return value == null ? "" : value;
    }
}
