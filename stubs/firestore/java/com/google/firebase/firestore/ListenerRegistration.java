// Stand-in for Cloud Firestore's ListenerRegistration (com.google.firebase.firestore) for local runs under Robolectric:
// the app keeps none and removes no listener, so it has no members.
package com.google.firebase.firestore;

public interface ListenerRegistration {
}
