// Stand-in for Cloud Firestore's Query (com.google.firebase.firestore) for local runs under Robolectric:
// an immutable query whose snapshot listener polls the replacement backend and reports changed results.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    static final long POLL_MS = 2000;
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "firestore-poll");
        t.setDaemon(true);
        return t;
    });

    private final FirebaseFirestore db;
    private final String collection;
    private final Map<String, String> filters;
    private final String orderBy;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore db, String collection) {
        this(db, collection, new LinkedHashMap<>(), null, Direction.ASCENDING, -1);
    }

    private Query(FirebaseFirestore db, String collection, Map<String, String> filters, String orderBy, Direction direction, long limit) {
        this.db = db;
        this.collection = collection;
        this.filters = filters;
        this.orderBy = orderBy;
        this.direction = direction;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, String> f = new LinkedHashMap<>(filters);
        f.put(field, String.valueOf(value));
        return new Query(db, collection, f, orderBy, direction, limit);
    }

    /**
     * Firestore rejects a limit that is not positive; this stub takes any value, sending 0 as it
     * is and leaving out a negative one, so that no limit applies.
     */
    public Query limit(long limit) {
        return new Query(db, collection, filters, orderBy, direction, limit);
    }

    /**
     * Firestore adds each orderBy after the earlier ones; here a later call replaces the earlier
     * field and direction.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(db, collection, filters, field, direction, limit);
    }

    /** First snapshot as soon as the backend answers, then one each time the result changes, until a failure or remove(). */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String[] last = {null};
        ScheduledFuture<?>[] job = {null};
        // Firestore pushes changes as they happen; this stub polls every POLL_MS instead, so a
        // change can show up that much later.
        job[0] = POLLER.scheduleWithFixedDelay(() -> {
            try (Response response = db.http.newCall(new Request.Builder().url(url()).build()).execute()) {
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    FirebaseFirestoreException error = new FirebaseFirestoreException("HTTP " + response.code() + ": " + body);
                    main.post(() -> listener.onEvent(null, error));
                    // A listener that failed hears nothing more: throwing ends this periodic job.
                    throw new IllegalStateException(error);
                }
                if (body.equals(last[0])) return;
                last[0] = body;
                JsonElement reply = JsonParser.parseString(body);
                QuerySnapshot snapshot = new QuerySnapshot(reply.getAsJsonObject().getAsJsonArray("documents"));
                main.post(() -> {
                    if (!job[0].isCancelled()) listener.onEvent(snapshot, null);
                });
            } catch (IOException offline) {
                // Like Firestore offline: keep listening, deliver once the backend answers.
            }
        }, 0, POLL_MS, TimeUnit.MILLISECONDS);
        return () -> job[0].cancel(false);
    }

    private HttpUrl url() {
        HttpUrl.Builder url = HttpUrl.get(db.baseUrl()).newBuilder().addPathSegment("firestore").addPathSegment(collection);
        for (Map.Entry<String, String> f : filters.entrySet()) url.addQueryParameter(f.getKey(), f.getValue());
        if (orderBy != null) {
            url.addQueryParameter("orderBy", orderBy);
            url.addQueryParameter("direction", direction == Direction.DESCENDING ? "desc" : "asc");
        }
        if (limit >= 0) url.addQueryParameter("limit", String.valueOf(limit));
        return url.build();
    }
}
