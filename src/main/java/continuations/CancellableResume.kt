package continuations

import kotlinx.coroutines.CancellableContinuation

/** A continuation that can be resumed or cancelled. */
typealias CancellableResume<T> = CancellableContinuation<T>
