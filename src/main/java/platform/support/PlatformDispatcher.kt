/*
 * Adapts a single object to many callback interfaces: the kind passed at construction decides
 * which interface methods apply, and each such method casts target to the type that kind supplies
 * and delegates to it. The secondary constructors pair kinds with targets; for example, kind 14
 * gets a TreeMap that mergeChange folds view changes into, kind 5 a TimedController used by
 * accept, and kind 3 a suspend block run by collectValue. A method whose cast does not match the
 * current target throws ClassCastException, so callers must only use the roles their kind
 * provides. Many interface methods are fixed stubs, and the companion holds stateless helpers for
 * network transport names and DTMF characters.
 */
package platform.support

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.Context
import android.net.NetworkCapabilities
import android.util.Log
import android.view.HapticFeedbackConstants

import callbacks.ObjectSupplier

import channels.ClipboardFormat
import channels.OverlayKind

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import components.BoundFunction
import components.KindFunction
import components.Settings
import components.SettingsWrapper
import components.TimedController

import continuations.CancellableResume

import defaults.DefaultEntry

import embedding.RendererHolder
import embedding.RendererListener

import enums.IntEnums

import events.Signal

import factory.InstanceFactory

import flow.EventCollector
import flow.EventFlow

import flowinternal.CheckedCollector

import functions.ItemConsumer

import index.IndexStore

import java.io.FileNotFoundException
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeMap
import java.util.concurrent.PriorityBlockingQueue

import kotlin.coroutines.coroutineContext

import model.DocumentPath
import model.IndexDefinition
import model.IndexOffset

import network.ResponseCallback
import network.ResponseHandler

import operators.MappedStream

import providers.LazyValue

import provision.InstanceSource

import reactive.EventSource
import reactive.EventStream
import reactive.StreamDefaults
import reactive.StreamTransformer

import schedulers.SchedulerPool

import sorted.DocumentMap

import supply.ValueSource

import timing.DelayedTask

import util.Checks

import validation.Arguments

import view.ChangeType
import view.QueryTarget
import view.ViewChange

/**
 * Implementation of several callbacks at once; [kind] selects the role of an instance and
 * [target] holds the object that role works on.
 */
class PlatformDispatcher(
    var target: Any?,
    val kind: Int,
) : InstanceSource,
    EventFlow,
    InstanceFactory,
    ItemConsumer<Signal>,
    StreamTransformer,
    ValueSource,
    ObjectSupplier,
    OnCompleteListener<Any?>,
    IndexStore,
    ResponseCallback,
    RendererListener {

    constructor(kind: Int, flag: Boolean) : this(null, kind)

    /**
     * Chooses the initial target from kind: 14 gets a TreeMap, 24 a HashMap, 17 an l_2 built with
     * 9, and every other kind an empty PriorityBlockingQueue.
     */
    constructor(kind: Int) : this(
        when (kind) {
            14 -> TreeMap<Any, Any?>()
            17 -> io.flutter.plugin.editing.l_2(9)
            24 -> HashMap<Any?, Any?>()
            else -> PriorityBlockingQueue<Any?>()
        },
        kind,
    )

    /**
     * Kind 5 pairs the controller with accept, which reads its pending field on each signal.
     */
    constructor(controller: TimedController) : this(controller, 5)

    /**
     * Kind 3 stores the suspend block that collectValue later runs against a wrapped collector.
     */
    constructor(block: suspend (EventCollector) -> Unit) : this(block, 3)

    override fun forwardEvent(path: DocumentPath) {
        (target as io.flutter.plugin.editing.l_2).k(path)
    }

    /**
     * clearListener writes null to the same renderer field, so the holder sees the most recent of
     * the two calls.
     */
    override fun setRenderer(renderer: io.flutter.embedding.engine.renderer.h_2) {
        (target as RendererHolder).renderer = renderer
    }

    /**
     * Maps the upstream through KindFunction(5) with the shared default buffer size, which is
     * checked before use, then merges the result through this dispatcher's BoundFunction with
     * Int.MAX_VALUE as the concurrency limit.
     */
    override fun bufferedStream(upstream: EventStream): EventSource {
        val mapper = KindFunction(5)
        val bufferSize = StreamDefaults.bufferSize
        Arguments.check(bufferSize, "bufferSize")
        return MappedStream(upstream, mapper, bufferSize, 0).merge(BoundFunction(this, 5), Int.MAX_VALUE)
    }

    /**
     * Folds one change into the pending TreeMap, keyed by document key, so each key keeps a single
     * net change; this requires a target built with kind 14.
     */
    @Suppress("UNCHECKED_CAST")
    fun mergeChange(change: ViewChange) {
        val document = change.document
        val key = document.key
        val changes = target as TreeMap<Any, ViewChange>
        val existing = changes.get(key)
        // A key seen for the first time is stored as given, whatever its type.
        if (existing == null) {
            changes.put(key, change)
            return
        }
        val added = ChangeType.ADDED
        val metadata = ChangeType.METADATA
        val oldType = existing.type
        val newType = change.type
        // A METADATA entry is overwritten by any later change except ADDED; for example, METADATA
        // followed by MODIFIED keeps MODIFIED.
        if (newType != added) {
            if (oldType == metadata) {
                changes.put(key, change)
                return
            }
        }
        val removed = ChangeType.REMOVED
        // A METADATA change keeps the earlier type but takes the new document, so ADDED then
        // METADATA stays ADDED.
        if (newType == metadata && oldType != removed) {
            changes.put(key, ViewChange(oldType, document))
            return
        }
        val modified = ChangeType.MODIFIED
        if (newType == modified && oldType == modified) {
            changes.put(key, ViewChange(modified, document))
            return
        }
        // A document that was added and then modified still counts as ADDED, now holding the newer
        // document.
        if (newType == modified && oldType == added) {
            changes.put(key, ViewChange(added, document))
            return
        }
        // ADDED followed by REMOVED cancels out, and the key disappears from the map.
        if (newType == removed && oldType == added) {
            changes.remove(key)
            return
        }
        if (newType == removed && oldType == modified) {
            // REMOVED after MODIFIED keeps the previously stored document rather than the incoming
            // one.
            changes.put(key, ViewChange(removed, existing.document))
            return
        }
        // REMOVED followed by ADDED nets out to a MODIFIED change carrying the new document.
        if (newType == added && oldType == removed) {
            changes.put(key, ViewChange(modified, document))
        } else {
            // Every pair not handled above, such as ADDED after ADDED, ADDED after METADATA or
            // MODIFIED after REMOVED, is reported through Checks.fail.
            Checks.fail(
                "Unsupported combination of changes %s after %s",
                newType,
                oldType,
            )
        }
    }

    /**
     * This method and the index and lifecycle overrides below are fixed answers: null, priority 1,
     * IndexOffset.NONE, an empty list, or no action.
     */
    override fun listEntries(queryTarget: QueryTarget): List<*>? {
        return null
    }

    override fun getPriority(queryTarget: QueryTarget): Int {
        return 1
    }

    override fun onDetach() {}

    override fun onAttach(queryTarget: QueryTarget) {}

    /**
     * Kind 0 wraps the config source's value, and kind 4 wraps the lazily obtained Settings with
     * 0. Any other kind calls get() on the Dependency target, discards that result and returns a
     * new DefaultEntry(1).
     */
    override fun get(): Any? {
        when (kind) {
            0 -> return ConfigValue((target as ConfigSource).value)
            4 -> return SettingsWrapper((target as LazyValue).get() as Settings, 0)
            else -> {
                (target as Dependency).get()
                return DefaultEntry(1)
            }
        }
    }

    override fun start() {}

    override fun onReset() {}

    companion object {
        @JvmField
        var instance: PlatformDispatcher? = null

        /**
         * Builds the transport names in a fixed order: wifi, ethernet, vpn, mobile, bluetooth. For
         * example, Wi-Fi plus VPN with the internet capability gives [wifi, vpn], and a null
         * argument gives [none].
         */
        @JvmStatic
        fun transportNames(connectivity: NetworkCapabilities?): ArrayList<String> {
            var transports = ArrayList<String>()
            if (connectivity != null) {
                // Without the internet capability, no transport is checked and the result is just
                // [none].
                if (!connectivity.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                } else {
                    // Wi-Fi Aware is reported as "wifi" as well, but "wifi" is added at most once.
                    if (!connectivity.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        if (connectivity.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                            transports.add("wifi")
                        }
                    } else {
                        transports.add("wifi")
                    }
                    if (connectivity.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        transports.add("ethernet")
                    }
                    if (connectivity.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        transports.add("vpn")
                    }
                    if (connectivity.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        transports.add("mobile")
                    }
                    if (connectivity.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        transports.add("bluetooth")
                    }
                    // Internet access with none of the listed transports is reported as [other].
                    if (transports.isEmpty()) {
                        if (connectivity.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            transports.add("other")
                        }
                    }
                    if (transports.isEmpty()) {
                        transports.add("none")
                    }
                    return transports
                }
            }
            // Reached when the argument is null or lacks internet access.
            transports.add("none")
            return transports
        }

        /** True for the characters '0'..'9', '#' and '*'. */
        @JvmStatic
        fun isDtmfKey(ch: Int): Boolean {
            var isKey = false
            // 48 and 57 are the codes of '0' and '9', and 35 and 42 are the codes of '#' and '*'.
            if (48 <= ch) {
                if (ch <= 57) {
                    isKey = true
                }
            }
            if (ch == 35 || ch == 42) {
                isKey = true
            }
            return isKey
        }
    }

    override fun onSignal(documents: DocumentMap) {}

    override fun onRemove(index: IndexDefinition) {}

    override fun clearListener() {
        (target as RendererHolder).renderer = null
    }

    override fun getValuesForKey(key: String): List<String> {
        val set = (target as io.flutter.plugin.editing.l_2).b.get(key)
        if (set != null) {
            return ArrayList<String>(set)
        }
        return emptyList<String>()
    }

    override fun getName(): String? {
        return null
    }

    /**
     * Runs the stored block with a CheckedCollector built from the caller's collector and the
     * current coroutine context.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun collectValue(collector: EventCollector) {
        val checkedCollector = CheckedCollector(
            collector,
            coroutineContext,
        )
        try {
            (target as suspend (EventCollector) -> Unit).invoke(checkedCollector)
        } finally {
            // Runs even when the block throws or is cancelled, so the wrapper is always released.
            checkedCollector.releaseIntercepted()
        }
    }

    override fun getItems(): Collection<*> {
        return emptyList<Any>()
    }

    override fun accept(signal: Signal) {
        // Each signal hands pending.update a new DelayedTask(20L) on the shared scheduler pool.
        val pending = (target as TimedController).pending
        val scheduler = SchedulerPool.shared
        pending.update(DelayedTask(20L, scheduler))
    }

    /**
     * Forwards all five arguments unchanged to the target's handleResponse.
     */
    override fun reportError(
        source: String,
        code: Int,
        error: IOException?,
        body: ByteArray?,
        headers: Map<*, *>?,
    ) {
        (target as ResponseHandler).handleResponse(source, code, error, body, headers)
    }

    override fun getStatus(group: String): IndexOffset {
        return IndexOffset.NONE
    }

    override fun getStatusFor(queryTarget: QueryTarget): IndexOffset {
        return IndexOffset.NONE
    }

    override fun setStatus(group: String, offset: IndexOffset) {}

    override fun onChange(index: IndexDefinition) {}

    /**
     * Bridges a completed Task into a waiting continuation stored as target. An exception takes
     * priority over cancellation, a cancelled task with no exception cancels the continuation, and
     * otherwise the continuation resumes with the task's result, which may be null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        val exception = task.getException()
        val continuation = target as CancellableResume<Any?>
        if (exception == null) {
            if (task.isCanceled()) {
                continuation.cancel(null)
            } else {
                continuation.resumeWith(Result.success(task.getResult()))
            }
        } else {
            continuation.resumeWith(Result.failure(exception))
        }
    }

    /**
     * Starts from 5894 when the list is empty and from 1798 otherwise, then stores the final value
     * in the target's e and calls b().
     */
    fun updateSystemUiMode(list: ArrayList<OverlayKind>) {
        val plugin = target as io.flutter.plugin.platform.e
        var flags = if (list.isEmpty()) {
            5894
        } else {
            1798
        }
        var index = 0
        // Each listed overlay clears the flags that would hide it.
        while (index < list.size) {
            // Ordinal 0 clears 4 and ordinal 1 clears 514; other ordinals change nothing, and
            // repeated entries have no further effect. For example, [0, 1] gives 1798 → 1794 →
            // 1280.
            var ordinal = list.get(index).ordinal
            if (ordinal != 0) {
                if (ordinal == 1) {
                    flags = flags and 514.inv()
                }
            } else {
                flags = flags and 4.inv()
            }
            index++
        }
        plugin.e = flags
        plugin.b()
    }

    /**
     * Maps the feedback ordinal to a decor-view haptic constant: 0 long press, 1 virtual key, 2
     * keyboard tap, 3 context click, 4 clock tick. Any other ordinal does nothing.
     */
    fun performHapticFeedback(feedbackType: Int) {
        val activity = (target as io.flutter.plugin.platform.e).a
        val decorView = activity.window.decorView
        val ordinal = IntEnums.ordinalOf(feedbackType)
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            return
                        }
                        decorView.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        return
                    } else {
                        decorView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                        return
                    }
                } else {
                    decorView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                    return
                }
            } else {
                decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                return
            }
        }
        decorView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    /**
     * An id missing from the target's n is only logged; a known id is removed from n.
     */
    fun disposeView(viewId: Int) {
        if ((target as io.flutter.plugin.platform.j_2).n.get(viewId)
            == null
        ) {
            Log.e("PlatformViewsController2", "Disposing unknown platform view with id: " + viewId)
            return
        } else {
            (target as io.flutter.plugin.platform.j_2).n.remove(viewId)
        }
    }

    /**
     * Returns the first item of the primary clip as text, or null when there is no clip, a
     * non-plain-text format is requested, or the item cannot be read.
     */
    fun readClipboardText(format: ClipboardFormat?): CharSequence? {
        val activity = (target as io.flutter.plugin.platform.e).a
        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Set just before closing the descriptor, so a failing close still returns the text.
        var clipText: CharSequence? = null
        if (clipboard.hasPrimaryClip()) {
            try {
                var clipData: ClipData? = clipboard.getPrimaryClip()
                if (clipData != null) {
                    // A null format is treated the same as PLAIN_TEXT.
                    if (format != null && format != ClipboardFormat.PLAIN_TEXT) {
                        return null
                    } else {
                        // Only item 0 is read, even when the clip holds several items.
                        var item: ClipData.Item = clipData.getItemAt(0)
                        var text = item.getText()
                        if (text != null) {
                            return text
                        } else {
                            var uri = item.getUri()
                            if (uri == null) {
                                Log.w(
                                    "PlatformPlugin",
                                    "Clipboard item contained no textual content nor a URI to retrieve it from.",
                                )
                                return null
                            } else {
                                var scheme = uri.getScheme()
                                // Only content URIs are read; any other scheme, including a null
                                // one, is logged and yields null.
                                if (!scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                    Log.w(
                                        "PlatformPlugin",
                                        "Clipboard item contains a Uri with scheme '" + scheme + "'that is unhandled.",
                                    )
                                    return null
                                } else {
                                    var assetFileDescriptor =
                                        activity.getContentResolver().openTypedAssetFileDescriptor(
                                            uri,
                                            "text/*",
                                            null,
                                        )
                                    // The returned text comes from coerceToText, not from the
                                    // descriptor, which is only opened and closed.
                                    var coercedText = item.coerceToText(activity)
                                    if (assetFileDescriptor == null) {
                                        return coercedText
                                    } else {
                                        clipText = coercedText
                                        assetFileDescriptor.close()
                                        return coercedText
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (securityException: SecurityException) {
                Log.w(
                    "PlatformPlugin",
                    "Attempted to get clipboard data that requires additional permission(s).\n" +
                        "See the exception details for which permission(s) are required, and consider adding them " +
                        "to your Android Manifest as described in:\n" +
                        "https://developer.android.com/guide/topics/permissions/overview",
                    securityException,
                )
            } catch (notFound: FileNotFoundException) {
                // After this log, control falls through to the final return null.
                Log.w("PlatformPlugin", "Clipboard text was unable to be received from content URI.")
            } catch (ioException: IOException) {
                Log.w(
                    "PlatformPlugin",
                    "Failed to close AssetFileDescriptor while trying to read text from URI.",
                    ioException,
                )
                // Returns whatever was assigned before the close failed, which is the coerced
                // text.
                return clipText
            }
        }
        // Also reached after a SecurityException or FileNotFoundException has been logged.
        return null
    }
}
