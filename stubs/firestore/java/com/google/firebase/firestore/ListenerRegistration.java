// Stand-in for Cloud Firestore's ListenerRegistration (com.google.firebase.firestore) for local runs under Robolectric:
// remove() stops the snapshot listener it was returned for.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
