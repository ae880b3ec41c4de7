// Stand-in for Cloud Firestore (com.google.firebase.firestore) for local runs under Robolectric:
// queries are read over HTTP from the replacement backend's documents (GET firestore/<collection>).
package com.google.firebase.firestore;

import okhttp3.OkHttpClient;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final OkHttpClient http = new OkHttpClient();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public Query collection(String collectionPath) {
        return new Query(this, collectionPath);
    }

    String baseUrl() {
        String base = System.getProperty("backend.url", "https://api.backend.example/");
        return base.endsWith("/") ? base : base + "/";
    }
}
