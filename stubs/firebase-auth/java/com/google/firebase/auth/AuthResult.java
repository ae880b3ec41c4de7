// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth) for local runs under Robolectric:
// the result of a custom-token sign-in, naming the signed-in user's uid.
package com.google.firebase.auth;

public class AuthResult {
    private final String uid;

    AuthResult(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "AuthResult{uid=" + uid + "}";
    }
}
