package oblanex.extraction;

public final class RecordSuppressStrategy extends ThrowableStrategy {
    @Override
    public final void recordSuppressed(Throwable primary, Throwable suppressed) {
        // addSuppressed throws if suppressed is null or is primary itself.
        primary.addSuppressed(suppressed);
    }
}
