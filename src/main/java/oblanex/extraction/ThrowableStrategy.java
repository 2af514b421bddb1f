package oblanex.extraction;

public abstract class ThrowableStrategy {
    public abstract void recordSuppressed(Throwable th, Throwable th2);
}
