/*
 * Wraps a CompletableFuture so that listeners can be attached to it, each running asynchronously
 * on its given executor. Success listeners get the value, failure listeners get the unwrapped
 * exception, and completion listeners run in either case. Every add method returns the same task,
 * so calls can be chained.
 */
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.Executor

interface OnSuccessListener {
    fun dispatchResult(result: Any?)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}

/** A task whose listeners run on their executor once [future] completes. */
class PendingTask(private val future: CompletableFuture<*>) {
    /**
     * When the future fails, this listener is skipped, and only the failure and completion
     * listeners run.
     */
    fun addSuccessListener(executor: Executor, listener: OnSuccessListener) = apply {
        future.thenAcceptAsync({ listener.dispatchResult(it) }, executor)
    }

    fun addFailureListener(executor: Executor, listener: OnFailureListener) = apply {
        future.whenCompleteAsync({ _, error ->
            if (error != null) listener.onFailure((if (error is CompletionException) error.cause else error) as Exception)
        }, executor)
    }

    fun addCompletionListener(executor: Executor, listener: Runnable) = apply {
        future.whenCompleteAsync({ _, _ -> listener.run() }, executor)
    }
}

object TaskExecutors {
    /** Runs listeners on the main looper. */
    val listenerExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }
}
