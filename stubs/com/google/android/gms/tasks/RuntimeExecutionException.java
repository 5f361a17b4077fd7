// Stand-in for Google Play services' RuntimeExecutionException (not served): wraps a failed
// task's exception when the result is asked for without naming that exception's type.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
