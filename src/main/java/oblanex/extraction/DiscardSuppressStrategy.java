package oblanex.extraction;

/**
 * Use this when the primary throwable must stay free of suppressed entries.
 */
public final class DiscardSuppressStrategy extends ThrowableStrategy {
    // Suppressed exceptions are dropped.
    @Override
    public final void recordSuppressed(Throwable primary, Throwable suppressed) {
    }
}
