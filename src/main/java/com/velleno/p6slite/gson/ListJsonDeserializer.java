/*
 * Normalizes a JSON element into an ArrayList of the field's element type, whether that element is
 * an array, a single object, a non-blank primitive or null.
 */
package com.velleno.p6slite.gson;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * XML 转成 JSON 后，同名节点只有一个时是对象，有多个时是数组。
 * 用在 List / ArrayList 字段上（@JsonAdapter），两种情况都解析为 ArrayList；空节点解析为空列表。
 */
public class ListJsonDeserializer implements JsonDeserializer<List<?>> {

    @Override
    public List<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Type itemType = Object.class;
        if (typeOfT instanceof ParameterizedType) {
            // For List<Foo> the item type is Foo; a raw List falls back to Object, which leaves
            // Gson to pick generic types.
            itemType = ((ParameterizedType) typeOfT).getActualTypeArguments()[0];
        }
        ArrayList<Object> list = new ArrayList<>();
        if (json == null || json.isJsonNull()) {
            return list;
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (JsonElement element : array) {
                // Null entries inside an array are skipped, so [{...}, null] gives one item.
                if (element == null || element.isJsonNull()) continue;
                list.add(context.deserialize(element, itemType));
            }
        } else if (json.isJsonObject()) {
            list.add(context.deserialize(json, itemType));
        } else if (json.isJsonPrimitive()) {
            String value = json.getAsString();
            // A blank primitive, such as the empty text of an empty node, gives an empty list
            // rather than one item.
            if (value != null && !value.trim().isEmpty()) {
                list.add(context.deserialize(json, itemType));
            }
        }
        return list;
    }
}
