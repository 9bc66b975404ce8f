package com.elbelio.smartremote.rokuremote.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like task: onPreExecute runs on the calling thread, doInBackground on a worker thread
 * (tasks run one after another, like AsyncTask.execute), and onPostExecute on the main thread.
 */
public abstract class BackgroundTask<Params, Result> {

    /**
     * One daemon thread is shared by every subclass, so tasks queue behind each other and don't
     * keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "BackgroundTask");
        thread.setDaemon(true);
        return thread;
    });

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        onPreExecute();
        executor.execute(() -> {
            Result result = doInBackground(params);
            // Posted to the main looper so onPostExecute runs on the main thread. If
            // doInBackground throws, onPostExecute never runs.
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }
}
