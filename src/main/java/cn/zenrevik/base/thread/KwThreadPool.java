/*
 * Runs Runner jobs on a cached thread pool, which reuses idle threads and creates new ones as
 * needed; the job type does not change how a job runs.
 */
package cn.zenrevik.base.thread;

import cn.zenrevik.core.messagemgr.MessageManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KwThreadPool {

    public enum JobType {
        IMMEDIATELY
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Runs runner on a worker thread. */
    public static void runThread(JobType type, final MessageManager.Runner runner) {
        executor.execute(runner::call);
    }
}
