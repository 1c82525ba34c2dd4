package logging;

import java.util.ArrayList;

// The planted trees: ErrorLogger hands every throwable to each of them
public final class TreeRegistry {

    public static final Tree root = ErrorLogger.INSTANCE;
    public static final ArrayList<Tree> trees = new ArrayList<>();
    /**
     * Volatile, so a newly set array is seen by ErrorLogger's next call.
     */
    public static volatile Tree[] treeArray = new Tree[0];

    private TreeRegistry() {
    }
}
