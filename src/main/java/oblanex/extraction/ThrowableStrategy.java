/*
 * A pluggable way to attach one throwable to another as suppressed.
 */
package oblanex.extraction;

public abstract class ThrowableStrategy {
    public abstract void recordSuppressed(Throwable primary, Throwable suppressed);
}
