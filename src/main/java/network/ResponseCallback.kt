/*
 * Declares a report of a failed request: source, status code, exception, body and headers, where
 * the last three may be null.
 */
package network

import java.io.IOException

/** Told of a failed request. */
interface ResponseCallback {
    fun reportError(
        source: String,
        code: Int,
        error: IOException?,
        body: ByteArray?,
        headers: Map<*, *>?,
    )
}
