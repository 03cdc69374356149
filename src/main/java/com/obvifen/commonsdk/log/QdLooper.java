/*
 * Runs queued Runnables one at a time, in order, on one worker thread per instance. Producers call
 * appendInLoop, which puts a task and notifies while holding the shared lock object; the worker
 * removes tasks under that lock, waits on it when the queue is empty, and runs each task outside
 * it. loop() starts the thread at most once, and stopLoop clears isRunning and posts a wake-up
 * task, after which the worker drains the remaining tasks and exits. Every constructed instance is
 * registered in a static queue so stopAllLooper can stop them all.
 */
package com.obvifen.commonsdk.log;

import android.util.Log;

import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 内部 Loop
 */
public class QdLooper implements IQdLoop{
    private static final String TAG = QdLooper.class.getName();

    /**
     * Registry for stopAllLooper; in this class instances are only added to it, never removed.
     */
    private static BlockingQueue<QdLooper> looperList = new LinkedBlockingQueue<QdLooper>();

    Thread thread;
    /**
     * Volatile because the worker reads it outside any lock while stopLoop writes it from another
     * thread.
     */
    private volatile boolean isRunning = true;
    private BlockingQueue<Runnable> taskQueue;
    private Object lock;
    private boolean hasStartLoop;

    public QdLooper() {
        taskQueue = new LinkedBlockingQueue<Runnable>();
        lock = new Object();
        isRunning = true;
        hasStartLoop = false;
        QdLooper.looperList.add(this);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Continues while running or while tasks remain, so tasks queued before stopLoop
                // still run before the thread exits.
                while (QdLooper.this.isRunning || QdLooper.this.taskQueue.size() != 0) {
                    try {
                        final Runnable selectedRunnable;
                        synchronized (QdLooper.this.lock) {
                            try {
                                // remove() throws on an empty queue, which is the signal to wait;
                                // holding lock here means a notify from appendInLoop cannot fall
                                // between the empty check and the wait.
                                selectedRunnable = QdLooper.this.taskQueue.remove();
                            } catch (NoSuchElementException e) {
                                // 队列为空，等待新任务
                                try{
                                    try {
                                        QdLooper.this.lock.wait();
                                    } catch (InterruptedException interruptedException) {
                                        Log.e(TAG, "lock wait got interruptedException");
                                        interruptedException.printStackTrace();
                                    }
                                }catch (Throwable e1){
                                }
                                // After a wake-up or interrupt, continue re-checks the loop
                                // condition instead of assuming a task is present.
                                continue;
                            }
                        }
                        Log.v(TAG, "Loop Thread Get Task , Run it");
                        // Runs outside the lock so producers are not blocked by a slow task; an
                        // Exception thrown by the task is logged and the loop goes on.
                        selectedRunnable.run();
                        Log.v(TAG, "Loop Thread Task Finish , Will Go In Next Loop");
                    }catch (Exception e)
                    {
                        Log.e(TAG, String.format("Looper get Exception : \n %s",e.toString()));
                        e.printStackTrace();
                    }
                }
                Log.i(TAG, "Looper Exit!");
            }
        });
    }
    private synchronized void startLoop() {
        // The flag makes repeated calls do nothing, since starting a Thread twice throws
        // IllegalThreadStateException; this method synchronizes on the instance, not on lock.
        if (this.hasStartLoop){
        }
        else{
            this.hasStartLoop = true;
            Log.d(TAG, "Begin loop");
            thread.start();
        }
    }
    
    public static void stopAllLooper(){
        // Each registered looper, started or not, gets stopLoop; on an unstarted one this only
        // queues its wake-up task.
        for (QdLooper looper : QdLooper.looperList){
            looper.stopLoop();
        }
    }

    /* (non-Javadoc)
     * @see com.obvifen.commonsdk.log.IQdLoop#appendInLoop(java.lang.Runnable)
     */
    @Override
    public void appendInLoop(final Runnable task) {
        synchronized (lock) {
            try {
                this.taskQueue.put(task);
                Log.v(TAG, "appendInLoop finish , queue size is " + this.taskQueue.size());
                this.lock.notify();
            } catch (final InterruptedException e) {
                Log.e(TAG, String.format("QdLooper appendInLoop Exception : \n%s",e.toString()));
                e.printStackTrace();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.obvifen.commonsdk.log.IQdLoop#loop()
     */
    @Override
    public void loop() {
        // This unsynchronized check is only a shortcut. startLoop repeats it under the monitor.
        if(!this.hasStartLoop){
            this.startLoop();
        }
        
    }
    /* (non-Javadoc)
     * @see com.obvifen.commonsdk.log.IQdLoop#stopLoop()
     */
    @Override
    public void stopLoop() {
        // The flag is cleared before the wake-up task is posted, so once the worker wakes and
        // drains the queue the loop condition is false and the thread ends.
        this.isRunning = false;
        // 投递一个空任务唤醒等待中的线程
        this.appendInLoop(new Runnable() {
            
            @Override
            public void run() {
                Log.v(TAG, "Looper Wake Up Mission!");
            }
        });
    }

}
