package talnolix.task;

import java.util.LinkedList;

/**
 * Serial operation queue: one operation runs at a time. An {@link Operation} is complete when its
 * execute() returns; a {@link TaskOperation} (a GATT request) that started stays current until
 * {@link #completeOperation()} is called from the GATT callback. An operation whose execute()
 * returns false is reported FAILED and the queue moves on.
 */
public class TaskQueue {

    public enum TaskResult {
        SUCCEEDED,
        QUEUE_ACCEPTED,
        FAILED,
        QUEUE_REJECTED
    }

    public interface Operation {
        boolean execute();

        void onComplete(TaskResult result);
    }

    public abstract static class TaskOperation implements Operation {
        public abstract void onResult(TaskResult result);

        @Override
        public void onComplete(TaskResult result) {
            onResult(result);
        }
    }

    private final LinkedList<Operation> pending = new LinkedList<>();
    private Operation current;

    public synchronized void enqueue(Operation operation) {
        pending.add(operation);
        if (current != null) {
            // QUEUE_ACCEPTED is reported only when another operation is still current, that is,
            // when this one has to wait.
            operation.onComplete(TaskResult.QUEUE_ACCEPTED);
        }
        runNext();
    }

    /**
     * Ends the current operation and starts the next one.
     */
    public synchronized void completeOperation() {
        current = null;
        runNext();
    }

    /**
     * Drops every waiting operation (reported QUEUE_REJECTED) and the current one.
     */
    public synchronized void cancel() {
        // The current operation gets no onComplete call here.
        current = null;
        while (!pending.isEmpty()) {
            pending.poll().onComplete(TaskResult.QUEUE_REJECTED);
        }
    }

    public synchronized int getQueueSize() {
        // The current operation is not counted.
        return pending.size();
    }

    private void runNext() {
        while (current == null && !pending.isEmpty()) {
            Operation operation = pending.poll();
            if (operation instanceof TaskOperation) {
                // Only a TaskOperation stays current; a plain Operation is done when execute
                // returns, so the loop goes on.
                current = operation;
            }
            boolean started = operation.execute();
            if (!started && current == operation) {
                // If it did not start, no GATT callback will call completeOperation, so the slot
                // is freed here.
                current = null;
            }
            // For a TaskOperation, SUCCEEDED means the request started, not that it finished.
            operation.onComplete(started ? TaskResult.SUCCEEDED : TaskResult.FAILED);
        }
    }
}
