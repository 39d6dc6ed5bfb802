package runtime;

/**
 * The pair of values that Tuples.of gives.
 */
public final class DialogManager {
    private final Object first;
    private final Object second;

    public DialogManager(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
