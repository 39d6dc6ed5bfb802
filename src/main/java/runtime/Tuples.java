package runtime;

public abstract class Tuples {
    public static final DialogManager of(Object a, Object b) {
        return new DialogManager(a, b);
    }
}
