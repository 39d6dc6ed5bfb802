/*
 * Tests two runtime helpers: LazyFactory.create runs its initializer only on the first getValue
 * and caches the result, and Throwables.addSuppressed attaches the second exception to the first.
 */
package runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import kotlin.Lazy;
import org.junit.Test;

public class RuntimeHelpersTest {

    @Test
    public void lazyFactoryRunsTheInitializerOnceOnFirstRead() {
        int[] runs = {0};
        // The pre-increment puts the run count into the value, so a second run would read "value
        // 2".
        Lazy holder = LazyFactory.create(() -> "value " + ++runs[0]);
        assertEquals(0, runs[0]);
        assertEquals("value 1", holder.getValue());
        assertEquals("value 1", holder.getValue());
        assertEquals(1, runs[0]);
    }

    @Test
    public void throwablesAddSuppressedAddsTheSecondToTheFirst() {
        Exception main = new Exception("main");
        Exception other = new IllegalStateException("other");
        Throwables.addSuppressed(main, other);
        assertArrayEquals(new Throwable[]{other}, main.getSuppressed());
    }
}
