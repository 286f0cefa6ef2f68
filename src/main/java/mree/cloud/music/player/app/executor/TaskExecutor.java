/*
 * Sends BackgroundTask instances to one process-wide pool with a single thread, created on first
 * use. Tasks therefore run one at a time in the order they were submitted, and submit returns each
 * task's Future.
 */
package mree.cloud.music.player.app.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import mree.cloud.music.player.app.task.BackgroundTask;

public class TaskExecutor {


    private static ExecutorService executor;
    private List<Runnable> pendingTasks = new ArrayList<>();

    public static ExecutorService getExecutor() {

        if (executor == null)
            executor = Executors.newFixedThreadPool(1);
        return executor;
    }

    public Future<?> submit(BackgroundTask task) {
        return getExecutor().submit(task);
    }


}
