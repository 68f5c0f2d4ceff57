package com.fendanix.hiibook.g;

/**
 * 后台任务队列，即 utils.StateManager：a() 同 getInstance，a(task) 同 execute
 */
public class StateManager {

    private static final StateManager instance = new StateManager();

    public static StateManager a() {
        return instance;
    }

    public void a(Runnable task) {
        com.fendanix.hiibook.utils.StateManager.getInstance().execute(task);
    }
}
