/*
 * Queues commands as ECCommandTask jobs on a single-thread executor, so commands run one after
 * another. Each task blocks until its reply arrives or it times out, so a slow command delays
 * every command queued behind it. send validates the command, wraps it in a task and returns the
 * task's sequence number at once. dropAllCommand stops the executor and forgets the shared
 * instance.
 */
package com.velleno.p6slite.linkwill.easycam;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * getInstance here has no locking, unlike ECCPTZCommander, which extends this class.
 */
public class ECCommander {

    /**
     * Anything passed to send must also implement ECCommandTask.ECCommandResponse, because of the
     * cast made in send.
     */
    public interface ECCommand {
        int getHandle();
        String getMessage();
    }

    private static ECCommander mECCommander = null;

    protected ExecutorService mExecutorService;

    public static ECCommander getInstance() {
        if (mECCommander == null) {
            mECCommander = new ECCommander();
        }
        return mECCommander;
    }

    protected ECCommander() {
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Send a command.
     *
     * @param command A command.
     * @return A command sequence number.
     */
    public int send(ECCommand command) {

        if (command == null) {
            throw new NullPointerException("command is null");
        }

        int handle;

        if ((handle = command.getHandle()) < 0) {
            Log.e("LinkBell", "handle is invalid");
            // A negative handle is rejected with -1, and nothing is queued.
            return -1;
        }

        String message;
        if (command.getMessage() == null) {
            message = "";
        } else {
            message = command.getMessage();
        }

        // If the command does not implement ECCommandResponse, this cast throws ClassCastException
        // on the caller's thread.
        ECCommandTask task = new ECCommandTask(handle, message, (ECCommandTask.ECCommandResponse)command);
        try {
            mExecutorService.submit(task);
        } catch (Exception e) {
            Log.e("LinkBell", "Submit task fail:" + e.getMessage());
        }

        // The sequence number is returned even when submit failed, for example after shutdownNow,
        // so a valid-looking number does not prove the task was queued.
        return task.getCmdSeq();
    }

    public void dropAllCommand() {
        // shutdownNow interrupts the running task's wait and discards queued tasks without calling
        // their callbacks.
        mExecutorService.shutdownNow();
        mECCommander = null;
    }
}
