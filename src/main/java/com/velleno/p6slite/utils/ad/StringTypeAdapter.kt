/*
 * Gson adapter that keeps a String field as raw JSON: write emits the text verbatim, and read
 * returns the parsed element's JSON text.
 */
package com.velleno.p6slite.utils.ad

import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class StringTypeAdapter: TypeAdapter<String>() {
    override fun write(out: JsonWriter?, value: String?) {
       out?.jsonValue(value)
    }

    override fun read(`in`: JsonReader?): String {
        return JsonParser.parseReader(`in`).toString()
    }

}
