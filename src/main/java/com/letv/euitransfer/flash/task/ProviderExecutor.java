package com.letv.euitransfer.flash.task;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * One serial queue per key (for example "0loaddata" or "1images"): the tasks of a key run one
 * after another, on the AsyncTask thread pool, while different keys run side by side. A waiting
 * task that was preempted (cancelled) when its row was rebound is dropped from the queue.
 */
public class ProviderExecutor implements Executor {

    private static final HashMap<String, ProviderExecutor> sExecutors = new HashMap<String, ProviderExecutor>();

    private final ArrayDeque<Entry> mQueue = new ArrayDeque<Entry>();
    private Entry mActive;
    private AsyncTask<?, ?, ?> mSubmitting;

    /**
     * A task that a newer one for the same view makes useless; preempt() cancels it.
     */
    public static interface Preemptable {
        void preempt();
    }

    private static class Entry {
        final AsyncTask<?, ?, ?> task;
        final Runnable runnable;

        Entry(AsyncTask<?, ?, ?> task, Runnable runnable) {
            this.task = task;
            this.runnable = runnable;
        }
    }

    public static ProviderExecutor forAuthority(String key) {
        synchronized (sExecutors) {
            ProviderExecutor executor = sExecutors.get(key);
            if (executor == null) {
                executor = new ProviderExecutor();
                sExecutors.put(key, executor);
            }
            return executor;
        }
    }

    @SafeVarargs
    public final <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        synchronized (this) {
            mSubmitting = task;
            try {
                task.executeOnExecutor(this, params);
            } finally {
                mSubmitting = null;
            }
        }
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        mQueue.offer(new Entry(mSubmitting, new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        }));
        if (mActive == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        mActive = mQueue.poll();
        // tasks cancelled while waiting never reach the pool
        while (mActive != null && mActive.task != null && mActive.task.isCancelled()) {
            mActive = mQueue.poll();
        }
        if (mActive != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(mActive.runnable);
        }
    }
}
