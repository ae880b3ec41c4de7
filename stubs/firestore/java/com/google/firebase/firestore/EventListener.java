// Stand-in for Cloud Firestore's EventListener (com.google.firebase.firestore) for local runs under Robolectric.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
