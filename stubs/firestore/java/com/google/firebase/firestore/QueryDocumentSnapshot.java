// Stand-in for Cloud Firestore's QueryDocumentSnapshot (com.google.firebase.firestore) for local runs under Robolectric:
// one document's fields, with JSON values turned into Firestore's Java types (whole numbers as Long).
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final Map<String, Object> data;

    QueryDocumentSnapshot(JsonObject document) {
        JsonObject fields = document.has("data") ? document.getAsJsonObject("data") : new JsonObject();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value(fields);
        data = map;
    }

    public Map<String, Object> getData() {
        return data;
    }

    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) map.put(f.getKey(), value(f.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(value(x));
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        // A number with no fraction, such as 2.0, comes out as Long here, whereas Firestore
        // returns a stored double as Double whatever its value.
        BigDecimal n = p.getAsBigDecimal();
        try {
            return n.longValueExact();
        } catch (ArithmeticException notWhole) {
            return n.doubleValue();
        }
    }
}
