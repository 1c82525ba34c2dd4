/*
 * Base of every log sink: a throwable plus optional extra arguments.
 */
package logging;

public abstract class Tree {

    public abstract void log(Throwable t, Object... args);
}
