package mree.cloud.music.player.app.task;

/**
 * Work that TaskExecutor runs on its shared background thread.
 */
public abstract class BackgroundTask implements Runnable {
}
