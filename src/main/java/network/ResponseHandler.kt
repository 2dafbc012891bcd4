/*
 * Declares, as a lambda-friendly interface, the handling of a response with the same five
 * arguments.
 */
package network

import java.io.IOException

/** Handles the response to a request. */
fun interface ResponseHandler {
    fun handleResponse(
        source: String,
        code: Int,
        error: IOException?,
        body: ByteArray?,
        headers: Map<*, *>?,
    )
}
