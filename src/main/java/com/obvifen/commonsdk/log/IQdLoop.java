package com.obvifen.commonsdk.log;

/**
 * A loop that runs the tasks handed to it one after another on its own thread.
 */
public interface IQdLoop {

    /**
     * Tasks run in the order they are appended.
     */
    void appendInLoop(Runnable task);

    void loop();

    void stopLoop();
}
