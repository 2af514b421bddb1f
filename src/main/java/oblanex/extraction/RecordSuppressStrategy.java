package oblanex.extraction;

public final class RecordSuppressStrategy extends ThrowableStrategy {
    @Override
    public final void recordSuppressed(Throwable th, Throwable th2) {
        // addSuppressed throws if th2 is null or is th itself.
        th.addSuppressed(th2);
    }
}
