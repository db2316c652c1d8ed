/*
 * Priority work queue feeding TaskDispatcher threads. add stamps each Task with this queue and a
 * rising sequence number, then puts it in a PriorityBlockingQueue ordered by Task.compareTo. start
 * creates one dispatcher per slot, each handed that same queue, and stop calls quit on any
 * existing ones. Cancellation flags matching tasks rather than removing them, and finish, called
 * from Task, informs every registered TaskFinishedListener.
 */
package com.raldavik.taskmanager;

import io.github.galvodex.droidfix.AntilazyLoad;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务管理队列
 *
 */
public class TaskQueue {

    /**
     * 默认线程池数量
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 1;

    /*
     * 序列号生成器
     */
    private AtomicInteger mSequenceGenerator = new AtomicInteger();

    /**
     * 所有调度任务列表
     */
    private final PriorityBlockingQueue<Task> mQueue = new PriorityBlockingQueue<Task>();

    /**
     * 任务完成事件监听
     */
    private List<TaskFinishedListener> mFinishedListeners = new ArrayList<TaskFinishedListener>();

    /**
     * 任务调度
     */
    private TaskDispatcher[] mDispatchers;

    /*
     * 任务队列调度
     */
    public TaskQueue(int threadPoolSize) {
        // The pool size fixes how many dispatchers start creates; the default constructor passes
        // 1, and a size of 0 leaves start with nothing to launch.
        mDispatchers = new TaskDispatcher[threadPoolSize];
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /*
     * 默认任务队列调度
     */
    public TaskQueue() {
        this(DEFAULT_THREAD_POOL_SIZE);
        if (Boolean.FALSE) {
            System.out.println(AntilazyLoad.class);
        }
    }

    /**
     * 开启多个线程接收任务
     */
    public void start() {
        // Calls quit on dispatchers from an earlier start before their slots are overwritten with
        // new ones.
        stop(); 
        for (int i = 0; i < mDispatchers.length; i++) {
            TaskDispatcher networkDispatcher = new TaskDispatcher(mQueue);
            mDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }
    }

    /**
     * 停止任务队列
     */
    public void stop() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] != null) {
                mDispatchers[i].quit();
            }
        }
    }

    /*
     * 获取序列号
     */
    public int getSequenceNumber() {
        // Starts at 1 and rises by one per add; AtomicInteger keeps numbers unique when several
        // threads add at once.
        return mSequenceGenerator.incrementAndGet();
    }

    /**
     * 任务过滤器
     */
    public static interface TaskFilter {
        public boolean apply(Task request);
    }

    /**
     * 取消所有符合过滤条件的任务
     * @param filter
     */
    public void cancelAll(TaskFilter filter) {
        synchronized (mQueue) {
            // Iterating a PriorityBlockingQueue walks a snapshot copy in no fixed order; matched
            // tasks stay queued with their cancel flag set.
            for (Task request : mQueue) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    /**
     * 根据TAG取消队列所有任务
     * @param tag
     */
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new TaskFilter() {
            {
                if (Boolean.FALSE) {
                    System.out.println(AntilazyLoad.class);
                }
            }

            @Override
            public boolean apply(Task request) {
                // Tags are compared by identity, so an equal but distinct String object does not
                // match.
                return request.getTag() == tag;
            }
        });
    }

    /**
     * 添加任务
     * @param task
     * @return 添加的任务
     */
    public Task add(Task task) {
        // The sequence must be set before insertion because compareTo reads it while the heap
        // places the task.
        task.setTaskQueue(this);
        task.setSequence(getSequenceNumber());
        synchronized (mQueue) {
            mQueue.add(task);
            return task;
        }
    }

    /**
     * 任务完成事件通知
     * @param request
     */
    void finish(Task request) {
        // Listeners run on the calling thread, in registration order, while the list is locked.
        synchronized (mFinishedListeners) {
            for (TaskFinishedListener listener : mFinishedListeners) {
                listener.onRequestFinished(request);
            }
        }
    }

    /*
     * 添加任务完成事件监听
     */
    public void addTaskFinishedListener(TaskFinishedListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice per finish.
        synchronized (mFinishedListeners) {
            mFinishedListeners.add(listener);
        }
    }

    /*
     * 移除任务完成监听
     */
    public void removeTaskFinishedListener(TaskFinishedListener listener) {
        synchronized (mFinishedListeners) {
            mFinishedListeners.remove(listener);
        }
    }

    public static interface TaskFinishedListener {
        /** 完成回调 */
        void onRequestFinished(Task taskFinished);
    }
}
