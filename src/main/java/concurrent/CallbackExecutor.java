package concurrent;

import java.util.concurrent.Executor;

// Kind 1: runs the command on the calling thread
public final class CallbackExecutor implements Executor {

    public final int kind;

    public CallbackExecutor(int kind) {
        this.kind = kind;
    }

    /**
     * No thread hop: the command has finished before execute returns.
     */
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
