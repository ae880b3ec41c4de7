// Stand-in for Cloud Firestore's QuerySnapshot (com.google.firebase.firestore) for local runs under Robolectric:
// the documents of one backend reply, in the backend's order.
package com.google.firebase.firestore;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(JsonArray documents) {
        if (documents == null) return;
        for (JsonElement d : documents) this.documents.add(new QueryDocumentSnapshot(d.getAsJsonObject()));
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
