package com.dravaza.csat;

import android.os.AsyncTask;
import android.os.Looper;

import com.dravaza.csat.apputils.DatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.server.QuizServer;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in server, a fresh database per test, waiting for background work. */
public final class TestSupport {
    private TestSupport() {}

    /**
     * Starts the stand-in server once per JVM and drops the database connection of an earlier test,
     * once that test's AsyncTasks have ended and their results have run on the main looper.
     */
    public static void startServer() throws Exception {
        QuizServer.start();
        // Waits until no AsyncTask is running and the main looper is idle, so an earlier test's
        // task cannot write into the database opened next.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
        // Reflection needs the field to keep this name. Renaming it makes every test fail here.
        Field instance = DatabaseHelper.class.getDeclaredField("databaseInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper (AsyncTasks work on real threads) until the condition holds, at most 20 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the first sleep. 1000 tries at 20 ms is about 20 s, plus
        // looper time.
        for (int tries = 0; !condition.call(); tries++) {
            if (tries == 1000) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            // Tasks finish on real threads, but their results run only when the main looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the given amount of the app's clock pass on the main looper. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
