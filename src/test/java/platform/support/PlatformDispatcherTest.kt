/*
 * Checks PlatformDispatcher under Robolectric by building it from different arguments and kind
 * numbers and asserting what each behaviour passes on or records. The timing tests install a
 * TestScheduler as the computation scheduler, so timeouts fire only when its clock is advanced,
 * and RxJava's plugins are reset after every test. The platform tests build a real activity and
 * use shadows to read back view flags, haptic feedback, clipboard contents and logs.
 */
package platform.support

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import channels.ClipboardFormat
import channels.OverlayKind
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import components.SettingsWrapper
import components.TimedController
import defaults.DefaultEntry
import embedding.RendererHolder
import events.Signal
import io.flutter.embedding.engine.renderer.h_2
import io.flutter.plugin.editing.l_2
import io.flutter.plugin.platform.e
import io.flutter.plugin.platform.j_2
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.io.IOException
import java.util.Properties
import java.util.TreeMap
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import model.Document
import model.DocumentPath
import network.ResponseHandler
import providers.LazyValue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import view.ChangeType
import view.ViewChange

@RunWith(RobolectricTestRunner::class)
class PlatformDispatcherTest {
    /**
     * Virtual clock: scheduled work runs only inside advanceTimeBy.
     */
    private val scheduler = TestScheduler()
    /**
     * Counts how often the timeout action from timed() has run.
     */
    private var timeouts = 0

    @After
    fun resetPlugins() {
        // Removes the scheduler handler so that later tests get the real computation scheduler.
        RxJavaPlugins.reset()
    }

    private fun timed(): PlatformDispatcher {
        // Installed before the dispatcher is built, so any computation scheduler it obtains is the
        // test one.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        return PlatformDispatcher(TimedController { timeouts++ })
    }

    private fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Only the message texts, in logging order, for the given tag.
     */
    private fun logged(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun mergeChangeKeepsOneNetChangePerKey() {
        // Kind 14 keeps its merged changes in a TreeMap exposed as target.
        val dispatcher = PlatformDispatcher(14)
        val changes = dispatcher.target as TreeMap<*, *>
        fun merge(type: ChangeType, key: String, version: Int) =
            dispatcher.mergeChange(ViewChange(type, Document(key, version)))
        merge(ChangeType.ADDED, "a", 1)
        // ADDED followed by MODIFIED stays ADDED but takes the newer document, version 2.
        merge(ChangeType.MODIFIED, "a", 2)
        merge(ChangeType.MODIFIED, "b", 1)
        // MODIFIED followed by REMOVED becomes REMOVED, while the stored document stays at version
        // 1.
        merge(ChangeType.REMOVED, "b", 2)
        merge(ChangeType.ADDED, "c", 1)
        // ADDED followed by REMOVED cancels out, so key c is dropped.
        merge(ChangeType.REMOVED, "c", 2)
        assertEquals(ViewChange(ChangeType.ADDED, Document("a", 2)), changes["a"])
        assertEquals(ViewChange(ChangeType.REMOVED, Document("b", 1)), changes["b"])
        assertFalse(changes.containsKey("c"))
        // A second ADDED for a key that is already ADDED is rejected, and the message names both
        // types.
        val error = assertThrows(IllegalStateException::class.java) { merge(ChangeType.ADDED, "a", 3) }
        assertEquals("Unsupported combination of changes ADDED after ADDED", error.message)
    }

    @Test
    fun collectionParentsAreKeptByIdAndCopied() {
        // Kind 17 wraps an l_2 that records the parents.
        val dispatcher = PlatformDispatcher(17)
        assertTrue(dispatcher.target is l_2)
        dispatcher.forwardEvent(DocumentPath("users", "posts"))
        dispatcher.forwardEvent(DocumentPath("groups", "posts"))
        // Parents come back in no fixed order, hence the sort.
        val parents = dispatcher.getValuesForKey("posts")
        assertEquals(listOf("groups", "users"), parents.sorted())
        (parents as MutableList<String>).clear()
        assertEquals(2, dispatcher.getValuesForKey("posts").size)
        // An id that was never seen gives an empty list rather than null.
        assertEquals(emptyList<String>(), dispatcher.getValuesForKey("tags"))
    }

    @Test
    fun rendererIsSetAndCleared() {
        val holder = RendererHolder()
        val dispatcher = PlatformDispatcher(holder, 0)
        val renderer = h_2()
        dispatcher.setRenderer(renderer)
        assertSame(renderer, holder.renderer)
        // Clearing the listener sets the holder's renderer back to null.
        dispatcher.clearListener()
        assertNull(holder.renderer)
    }

    @Test
    fun bufferedStreamPassesSignalsInOrderAndTimesOutAfterTheLast() {
        val signals = listOf(Signal(), Signal(), Signal())
        val stream = timed().bufferedStream(Flowable.fromIterable(signals))
        Flowable.fromPublisher(stream).test().assertValueSequence(signals).assertComplete()
        // The timeout comes 20 seconds after the last signal: nothing at 19, one at 20, and no
        // repeat in the next 100.
        scheduler.advanceTimeBy(19, TimeUnit.SECONDS)
        assertEquals(0, timeouts)
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS)
        assertEquals(1, timeouts)
        scheduler.advanceTimeBy(100, TimeUnit.SECONDS)
        assertEquals(1, timeouts)
    }

    @Test
    fun acceptPutsTheTimeoutOff() {
        val dispatcher = timed()
        dispatcher.accept(Signal())
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS)
        // The second signal at 10 seconds restarts the wait, so the timeout lands at 30, not 20:
        // nothing at 25, one at 30.
        dispatcher.accept(Signal())
        scheduler.advanceTimeBy(15, TimeUnit.SECONDS)
        assertEquals(0, timeouts)
        scheduler.advanceTimeBy(5, TimeUnit.SECONDS)
        assertEquals(1, timeouts)
    }

    @Test
    fun getWrapsWhatTheKindSelects() {
        val source = object : ConfigSource {
            override val value = "dark"
        }
        // Kind 0 wraps the source's value.
        assertEquals(ConfigValue("dark"), PlatformDispatcher(source, 0).get())
        val settings = Properties()
        // Kind 4 wraps the lazy value's result, and the wrapper carries kind 0, not 4.
        assertEquals(SettingsWrapper(settings, 0), PlatformDispatcher(LazyValue { settings }, 4).get())
        var calls = 0
        // Kind 7 calls the dependency exactly once; it returns 0 here, yet the result is
        // DefaultEntry(1).
        assertEquals(DefaultEntry(1), PlatformDispatcher(Dependency { calls++ }, 7).get())
        assertEquals(1, calls)
    }

    @Test
    fun transportNamesListsTheTransports() {
        fun capabilities(vararg transports: Int, internet: Boolean): NetworkCapabilities {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            transports.forEach { shadowOf(capabilities).addTransportType(it) }
            if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            return capabilities
        }
        val transports = intArrayOf(
            NetworkCapabilities.TRANSPORT_WIFI_AWARE,
            NetworkCapabilities.TRANSPORT_VPN,
            NetworkCapabilities.TRANSPORT_CELLULAR,
        )
        // Wifi-aware gives wifi, VPN gives vpn and cellular gives mobile, in that order.
        assertEquals(listOf("wifi", "vpn", "mobile"), PlatformDispatcher.transportNames(capabilities(*transports, internet = true)))
        // Internet with no transport gives other.
        assertEquals(listOf("other"), PlatformDispatcher.transportNames(capabilities(internet = true)))
        // Without the internet capability the transports are ignored and the result is none, the
        // same as for null.
        assertEquals(listOf("none"), PlatformDispatcher.transportNames(capabilities(*transports, internet = false)))
        assertEquals(listOf("none"), PlatformDispatcher.transportNames(null))
    }

    /**
     * In ASCII, '/' and ':' sit just below and just above the digits, which tests both ends of the
     * range; 'A' is a letter outside it.
     */
    @Test
    fun isDtmfKeyTakesDigitsHashAndStar() {
        "0159#*".forEach { assertTrue(PlatformDispatcher.isDtmfKey(it.code)) }
        "/:A".forEach { assertFalse(PlatformDispatcher.isDtmfKey(it.code)) }
    }

    @Test
    fun collectValueChecksTheEmittingContext() {
        val values = ArrayList<Any?>()
        // Emits from the collecting coroutine pass straight through, in order.
        runBlocking { PlatformDispatcher { it.emit(1); it.emit(2) }.collectValue { values.add(it) } }
        assertEquals(listOf(1, 2), values)
        // Emitting from Dispatchers.Default changes the context, so the check throws before 3
        // reaches the list.
        val elsewhere = PlatformDispatcher { withContext(Dispatchers.Default) { it.emit(3) } }
        assertThrows(IllegalStateException::class.java) { runBlocking { elsewhere.collectValue { values.add(it) } } }
        assertEquals(2, values.size)
    }

    @Test
    fun reportErrorHandsOnAllArguments() {
        var handled: List<Any?>? = null
        val handler = ResponseHandler { source, code, error, body, headers -> handled = listOf(source, code, error, body, headers) }
        val error = IOException("reset")
        val body = byteArrayOf(1)
        val headers = mapOf("a" to "b")
        PlatformDispatcher(handler, 0).reportError("sync", 503, error, body, headers)
        // Byte arrays compare by identity, so this also shows that the body arrives as the same
        // array.
        assertEquals(listOf("sync", 503, error, body, headers), handled)
    }

    @Test
    fun onCompleteResumesWithTheTaskOutcome() {
        // Runnable::run invokes the listener on the calling thread, and the tasks are already
        // complete, so the continuation resumes at once.
        fun await(task: Task<Any?>): Any? = runBlocking {
            suspendCancellableCoroutine { continuation ->
                task.addOnCompleteListener(Runnable::run, PlatformDispatcher(continuation, 0))
            }
        }
        assertEquals("done", await(Tasks.forResult("done")))
        // A failed task resumes with its own exception, message intact.
        val failure = assertThrows(IOException::class.java) { await(Tasks.forException(IOException("lost"))) }
        assertEquals("lost", failure.message)
        // A cancelled task surfaces as CancellationException.
        assertThrows(CancellationException::class.java) { await(Tasks.forCanceled()) }
    }

    @Test
    fun updateSystemUiModeKeepsListedOverlaysShown() {
        val plugin = e(activity())
        val dispatcher = PlatformDispatcher(plugin, 0)
        // The plugin's activity window supplies the decor view whose flags are read back.
        val decorView = plugin.a.window.decorView
        // An empty list keeps no overlay shown, and the flags must come out as 5894.
        dispatcher.updateSystemUiMode(arrayListOf())
        assertEquals(5894, decorView.systemUiVisibility)
        // Listing both overlays keeps them shown and leaves the flags at 1280.
        dispatcher.updateSystemUiMode(arrayListOf(OverlayKind.TOP, OverlayKind.BOTTOM))
        assertEquals(1280, decorView.systemUiVisibility)
    }

    @Test
    fun performHapticFeedbackMapsTheFeedbackType() {
        val plugin = e(activity())
        val dispatcher = PlatformDispatcher(plugin, 0)
        val decorView = shadowOf(plugin.a.window.decorView)
        // Type 6 leaves the shadow's last feedback at -1, unlike types 1 to 5 below.
        dispatcher.performHapticFeedback(6)
        assertEquals(-1, decorView.lastHapticFeedbackPerformed())
        // Types 1 to 5 map in turn to the constants 0, 1, 3, 6 and 4, each checked right after its
        // call.
        listOf(0, 1, 3, 6, 4).forEachIndexed { index, constant ->
            dispatcher.performHapticFeedback(index + 1)
            assertEquals(constant, decorView.lastHapticFeedbackPerformed())
        }
    }

    @Test
    fun disposeViewRemovesAKnownView() {
        val views = j_2()
        // Registers a view under id 3 directly in the controller's map.
        views.n.put(3, View(activity()))
        val dispatcher = PlatformDispatcher(views, 0)
        dispatcher.disposeView(3)
        assertNull(views.n.get(3))
        // An unknown id is only logged under PlatformViewsController2, with the id in the message,
        // and nothing is thrown.
        dispatcher.disposeView(7)
        assertEquals(listOf("Disposing unknown platform view with id: 7"), logged("PlatformViewsController2"))
    }

    @Test
    fun readClipboardTextReadsPlainTextOnly() {
        val plugin = e(activity())
        val dispatcher = PlatformDispatcher(plugin, 0)
        val clipboard = plugin.a.getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "hello"))
        // A null format reads the same as PLAIN_TEXT.
        assertEquals("hello", dispatcher.readClipboardText(null))
        assertEquals("hello", dispatcher.readClipboardText(ClipboardFormat.PLAIN_TEXT))
        // A URI clip with an http scheme gives null and exactly one log that names the scheme.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("http://localhost/note")))
        assertNull(dispatcher.readClipboardText(null))
        assertTrue(logged("PlatformPlugin").single().contains("scheme 'http'"))
    }
}
