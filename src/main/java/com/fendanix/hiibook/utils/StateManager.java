package com.fendanix.hiibook.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 按提交顺序逐个在后台执行的任务队列（邮件正文加载、附件下载和转换等）
 */
public class StateManager {

    private static StateManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "hiibook-state");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected StateManager() {
    }

    public static synchronized StateManager getInstance() {
        if (instance == null) {
            instance = new StateManager();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
