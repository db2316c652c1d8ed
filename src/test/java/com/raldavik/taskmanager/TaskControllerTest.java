/*
 * Checks TaskController with tasks that log where performTask and postTaskResult ran, by comparing
 * the current thread with the test thread. The first test shows that a task added with true runs
 * and delivers its result while an earlier task still blocks on its latch. The second test shows
 * that a task waiting for the trigger runs once, even when the trigger is set true twice.
 */
package com.raldavik.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The launch's tasks: work off the main thread, result on it, and the immediate queue not held up by the other. */
@RunWith(RobolectricTestRunner.class)
public class TaskControllerTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Tasks append from worker threads while the test reads the list, so a copy-on-write list
     * gives every read a complete snapshot.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Captured on the test thread, which Robolectric runs as the main thread, so results should be
     * posted here.
     */
    private final Thread main = Thread.currentThread();

    @Test
    public void performRunsOffTheMainThreadItsResultIsPostedOnItAndImmediateTasksDoNotWait() throws Exception {
        CountDownLatch configDone = new CountDownLatch(1);
        // config blocks in performTask until configDone is counted down, holding whatever queue it
        // runs on.
        TaskController.getInstance().addToTaskQueue(task("config", configDone));
        // A zero-count latch lets splash finish at once; passing true puts it on the immediate
        // queue.
        TaskController.getInstance().addToTaskQueue(task("splash", new CountDownLatch(0)), true);

        Start app = new Start().quiet();
        for (int i = 0; i < 50 && !events.contains("splash result on main"); i++) {
            app.settle(100);
        }
        assertTrue(events.contains("splash performed off main"));
        assertTrue(events.contains("splash result on main"));
        assertFalse(events.contains("config result on main"));

        // Releasing the latch lets config finish, and its result must then be the last event
        // logged.
        configDone.countDown();
        for (int i = 0; i < 50 && !events.contains("config result on main"); i++) {
            app.settle(100);
        }
        assertTrue(events.contains("config performed off main"));
        assertEquals("config result on main", events.get(events.size() - 1));
    }

    @Test
    public void waitingTasksRunOnceWhenTheTriggerComesTwice() throws Exception {
        // With the trigger off, the queued task waits instead of running.
        TaskController.getInstance().setTriggerWaitingTask(false);
        TaskController.getInstance().addToTaskQueueByTrigger(task("preload", new CountDownLatch(0)));
        TaskController.getInstance().setTriggerWaitingTask(true);
        // A second true must not run the waiting task again; the exact list check below fails on a
        // duplicate.
        TaskController.getInstance().setTriggerWaitingTask(true);
        Start app = new Start().quiet();
        app.settle(1000);
        assertEquals(Arrays.asList("preload performed off main", "preload result on main"), events);
    }

    private Task task(final String name, final CountDownLatch done) {
        return new Task() {
            @Override
            public Object performTask() {
                events.add(name + " performed " + (Thread.currentThread() == main ? "on main" : "off main"));
                try {
                    // Waits ten seconds at most, so an unreleased latch cannot hang the test; the
                    // task then still returns its name.
                    done.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return name;
            }

            @Override
            public void postTaskResult(Object result) {
                events.add(result + " result " + (Thread.currentThread() == main ? "on main" : "off main"));
            }
        };
    }
}
