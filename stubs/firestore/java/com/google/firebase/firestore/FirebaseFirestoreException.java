// Stand-in for Cloud Firestore's FirebaseFirestoreException (com.google.firebase.firestore) for local runs under Robolectric.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
