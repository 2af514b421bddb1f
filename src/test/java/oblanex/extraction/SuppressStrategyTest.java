/*
 * Checks both suppression strategies on a fresh primary exception: recording attaches the later
 * exception as its only suppressed one, while discarding leaves the primary with none.
 */
package oblanex.extraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SuppressStrategyTest {
    @Test
    public void recordAddsSuppressedAndDiscardDropsIt() {
        Exception later = new Exception("later");

        Exception recorded = new Exception("primary");
        new RecordSuppressStrategy().recordSuppressed(recorded, later);
        assertArrayEquals(new Throwable[]{later}, recorded.getSuppressed());

        Exception discarded = new Exception("primary");
        new DiscardSuppressStrategy().recordSuppressed(discarded, later);
        assertEquals(0, discarded.getSuppressed().length);
    }
}
