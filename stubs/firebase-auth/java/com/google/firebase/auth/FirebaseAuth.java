// Stand-in for Firebase Auth (com.google.firebase.auth) for local runs under Robolectric:
// custom-token sign-in checked by the replacement backend (POST firebase/signInWithCustomToken).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private static final Executor NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firebase-auth");
        t.setDaemon(true);
        return t;
    });

    private final OkHttpClient http = new OkHttpClient();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** Asks the backend whether the token is one it issued; the task completes on the main thread's listeners. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        // Unlike Firebase Auth, which signs in against Google's servers and then holds the user as
        // the current user, this stub only asks the backend to check the token and keeps no
        // signed-in user; the reply's uid ends up only in the AuthResult.
        return Tasks.call(NETWORK, () -> {
            String base = System.getProperty("backend.url", "https://api.backend.example/");
            if (!base.endsWith("/")) base += "/";
            Request request = new Request.Builder()
                    .url(base + "firebase/signInWithCustomToken")
                    .post(new FormBody.Builder().add("token", token).build())
                    .build();
            try (Response response = http.newCall(request).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new FirebaseException("Custom token rejected (HTTP " + response.code() + "): " + body);
                }
                JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
                if (!reply.has("uid")) throw new FirebaseException("No uid in sign-in reply: " + body);
                return new AuthResult(reply.get("uid").getAsString());
            }
        });
    }
}
