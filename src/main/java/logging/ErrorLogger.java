/*
 * Fans each logged throwable out to every tree in TreeRegistry's current array; with none planted,
 * nothing is written.
 */
package logging;

public final class ErrorLogger extends Tree {

    public static final ErrorLogger INSTANCE = new ErrorLogger();

    private ErrorLogger() {
    }

    @Override
    public void log(Throwable t, Object... args) {
        for (Tree tree : TreeRegistry.treeArray) {
            tree.log(t, args);
        }
    }
}
