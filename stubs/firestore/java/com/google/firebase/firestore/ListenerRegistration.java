// Stand-in for Cloud Firestore's ListenerRegistration (com.google.firebase.firestore) for local runs under Robolectric.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
