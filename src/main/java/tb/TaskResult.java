/*
 * Records one error from a background task; setError(null) clears it again.
 */
package tb;

/**
 * The outcome of a background task: the error it met, if any.
 */
public class TaskResult {

    private Exception error;

    public void setError(Exception error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }
}
