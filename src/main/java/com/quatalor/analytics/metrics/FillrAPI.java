/*
 * Keeps one instance per token. It turns tracked events into JSON objects, holds them in an
 * in-memory queue, and posts them in batches from one background daemon thread. track and alias
 * build the properties, and enqueue stamps the token and time and appends the event. The flush
 * task runs on a fixed delay and also whenever flush is called. It copies the queue, posts the
 * copy, and removes only the events it sent, and only when the server answered 2xx. mQueue and
 * mTimedEvents are shared between caller threads and the flush thread, and are touched only under
 * their own locks.
 */
package com.quatalor.analytics.metrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quatalor.core.FillrSchemaConfig;
import com.quatalor.core.apiclientv2.APIEndpoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Queues tracked events, each as {"event": name, "properties": {...}}, and flush sends the queue
 * as one JSON array to the analytics endpoint; the queue is also flushed every minute. One
 * instance per dev key; the distinct id is per install.
 */
public class FillrAPI {
    private static final String LOGTAG = "FillrAPI";
    private static final String PREFS_NAME = "com.quatalor.analytics.metrics";
    private static final String PREF_DISTINCT_ID = "distinct_id";
    private static final long FLUSH_INTERVAL_SECONDS = 60;
    /**
     * Keyed by token, where a null dev key counts as ""; read and written only inside the
     * synchronized getInstance, and entries are never removed.
     */
    private static final Map<String, FillrAPI> sInstances = new HashMap<>();

    private final String mToken;
    private final String mDistinctId;
    /**
     * Oldest first, guarded by its own monitor because enqueue runs on callers' threads and the
     * flush task on the executor's thread.
     */
    private final List<JSONObject> mQueue = new ArrayList<>();
    /**
     * Event name to start time in ms; an entry lives from timeEvent until the next track of that
     * name.
     */
    private final Map<String, Long> mTimedEvents = new HashMap<>();
    /**
     * A single thread, so flush runs never overlap; a daemon thread, so it does not keep the JVM
     * from exiting.
     */
    private final ScheduledExecutorService mFlushExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "fillr-analytics-flush");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Runnable mFlushTask = new Runnable() {
        @Override
        public void run() {
            List<JSONObject> batch;
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    return;
                }
                // Snapshot taken under the lock, so the network call runs without holding it and
                // enqueue is not blocked during the post.
                batch = new ArrayList<>(mQueue);
            }
            // On failure nothing is removed, and the same events are sent again on the next run.
            if (post(new JSONArray(batch).toString())) {
                synchronized (mQueue) {
                    // Drops only the first batch.size() events, which are the ones sent, because
                    // only this task removes and it never runs twice at once. Events queued during
                    // the post sit after them and stay; for example, with 3 sent and 2 added
                    // meanwhile, the 2 remain.
                    mQueue.subList(0, batch.size()).clear();
                }
            }
        }
    };

    private FillrAPI(Context context, String token) {
        mToken = token;
        // The id is stored in private preferences, so it survives restarts; apply updates the
        // in-memory preferences at once and writes to disk in the background.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String distinctId = prefs.getString(PREF_DISTINCT_ID, null);
        if (distinctId == null) {
            distinctId = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_DISTINCT_ID, distinctId).apply();
        }
        mDistinctId = distinctId;
        // The first automatic flush comes 60 s after creation, then 60 s after each run ends.
        mFlushExecutor.scheduleWithFixedDelay(mFlushTask, FLUSH_INTERVAL_SECONDS, FLUSH_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Null without a context.
     */
    public static synchronized FillrAPI getInstance(Context context, String devKey) {
        // With no context there is no instance, so callers must check for null.
        if (context == null) {
            return null;
        }
        // null and "" share one instance and are both sent as an empty token.
        String token = devKey == null ? "" : devKey;
        FillrAPI instance = sInstances.get(token);
        if (instance == null) {
            // Only the application context reaches the constructor, which uses it just to read or
            // create the id.
            instance = new FillrAPI(context.getApplicationContext(), token);
            sInstances.put(token, instance);
        }
        return instance;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    /**
     * Queues a "$create_alias" event telling the server that alias and distinctId are one user.
     */
    public void alias(String alias, String distinctId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("alias", alias);
            // Uses the given distinctId, not this install's; enqueue still adds this instance's
            // token and the time.
            properties.put("distinct_id", distinctId);
            enqueue("$create_alias", properties);
        } catch (JSONException e) {
            Log.e(LOGTAG, "Could not alias " + alias + ": " + e.getMessage());
        }
    }

    /**
     * Queues the event with its properties, the distinct id, the dev key as token and the time in
     * ms; an event timed by timeEvent also gets "$duration" in seconds.
     */
    public void track(String eventName, JSONObject properties) {
        try {
            // A caller's object is changed in place: distinct_id, $duration, token and time are
            // put into it, overwriting any keys of those names.
            if (properties == null) {
                properties = new JSONObject();
            }
            properties.put("distinct_id", mDistinctId);
            Long started;
            synchronized (mTimedEvents) {
                // Removed on read, so each timeEvent times only the next track of that name; a
                // later track has no duration.
                started = mTimedEvents.remove(eventName);
            }
            if (started != null) {
                // Elapsed ms divided by 1000.0; for example, a start 2,500 ms earlier gives 2.5.
                properties.put("$duration", (System.currentTimeMillis() - started) / 1000.0);
            }
            enqueue(eventName, properties);
        } catch (JSONException e) {
            Log.e(LOGTAG, "Could not track " + eventName + ": " + e.getMessage());
        }
    }

    public void timeEvent(String eventName) {
        synchronized (mTimedEvents) {
            // Calling this again before track restarts the timer.
            mTimedEvents.put(eventName, System.currentTimeMillis());
        }
    }

    /**
     * Sends the queue in the background; the events sent leave the queue once the server has
     * taken them, and stay for the next flush otherwise.
     */
    public void flush() {
        // Runs on the same thread as the scheduled flushes, so it waits behind a run already in
        // progress.
        mFlushExecutor.execute(mFlushTask);
    }

    List<JSONObject> getQueue() {
        synchronized (mQueue) {
            // Returns a copy, so callers cannot change the queue and do not see later changes.
            return new ArrayList<>(mQueue);
        }
    }

    private void enqueue(String eventName, JSONObject properties) throws JSONException {
        // token and time overwrite any values the caller put under those keys.
        properties.put("token", mToken);
        properties.put("time", System.currentTimeMillis());
        JSONObject event = new JSONObject();
        event.put("event", eventName);
        event.put("properties", properties);
        synchronized (mQueue) {
            mQueue.add(event);
        }
    }

    private boolean post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(APIEndpoint.ANALYTICS.getUrl()).openConnection();
            // TIME_OUT is used as milliseconds, for both connecting and reading.
            connection.setConnectTimeout(FillrSchemaConfig.TIME_OUT);
            connection.setReadTimeout(FillrSchemaConfig.TIME_OUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division maps 200 to 299 onto 2; for example, 204/100 is 2, a success, and
            // 301/100 is 3, a failure.
            if (status / 100 != 2) {
                Log.e(LOGTAG, "Analytics server answered " + status);
            }
            return status / 100 == 2;
        } catch (Exception e) {
            Log.e(LOGTAG, "Could not send analytics: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                // Released on every path, including after an exception.
                connection.disconnect();
            }
        }
    }
}
