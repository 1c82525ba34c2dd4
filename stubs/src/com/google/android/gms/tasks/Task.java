// Stand-in for Google Play services' Task (not available here): an already finished task.
package com.google.android.gms.tasks;

public final class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * A failed task still returns its result here, unlike Play services, whose getResult throws a
     * RuntimeExecutionException.
     */
    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
