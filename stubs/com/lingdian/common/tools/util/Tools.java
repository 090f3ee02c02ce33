// Stand-in for the lingdian common tools (not served): the generic emptiness check.
package com.lingdian.common.tools.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class Tools {

    private Tools() {
    }

    /** True for null, an empty text, collection, map, array or JSON object/array. */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof JSONObject) {
            return ((JSONObject) o).length() == 0;
        }
        if (o instanceof JSONArray) {
            return ((JSONArray) o).length() == 0;
        }
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }
}
