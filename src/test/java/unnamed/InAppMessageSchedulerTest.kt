package unnamed

import android.os.Looper
import java.time.Duration
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppMessageSchedulerTest {
    private var now = 1000L
    private val scheduler = InAppMessageScheduler({ now }, Dispatchers.Main.immediate)
    private val shown = mutableListOf<String>()

    init {
        CoroutineScope(Dispatchers.Main.immediate).launch { scheduler.shownInApps.collect { shown += it.id } }
    }

    private fun inApp(id: String, delay: Long, isPriority: Boolean = false) = InApp(id, isPriority, InApp.Delay(delay))

    /** Moves both the scheduler's clock and the main looper on. */
    private fun advance(millis: Long) {
        now += millis
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @Test
    fun inAppsAreShownWhenDue() {
        scheduler.addInApp(InApp("now"))
        scheduler.addInApp(inApp("later", 3000))
        advance(2999)
        assertEquals(listOf("now"), shown)
        advance(1)
        assertEquals(listOf("now", "later"), shown)
    }

    @Test
    fun ofTheInAppsDueTogetherOnlyThePriorityOneAddedFirstIsShown() {
        listOf(inApp("plain", 1000), inApp("vip", 1000, true), inApp("vip2", 1000, true), inApp("next", 2000))
            .forEach(scheduler::addInApp)
        advance(1000)
        assertEquals(listOf("vip"), shown)
        advance(1000)
        assertEquals(listOf("vip", "next"), shown)
    }

    @Test
    fun onResumeTheEarliestOverdueInAppWinsOverPriority() {
        scheduler.addInApp(inApp("vip", 1000, true))
        scheduler.addInApp(inApp("early", 500))
        now += 1000
        scheduler.onAppResumed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("early"), shown)
    }

    @Test
    fun clearDropsPendingInAppsAndCancelsTheTimer() {
        scheduler.addInApp(inApp("later", 1000))
        scheduler.clearPendingInApps()
        advance(2000)
        scheduler.onAppResumed()
        assertEquals(emptyList<String>(), shown)
    }

    @Test
    fun theInjectedDispatcherRunsTheScheduling() {
        val tasks = ArrayDeque<Runnable>()
        val onExecutor = InAppMessageScheduler({ now }, Executor { tasks += it }.asCoroutineDispatcher())
        CoroutineScope(Dispatchers.Unconfined).launch { onExecutor.shownInApps.collect { shown += it.id } }
        onExecutor.addInApp(InApp("now"))
        assertEquals(emptyList<String>(), shown)
        while (tasks.isNotEmpty()) tasks.removeFirst().run()
        assertEquals(listOf("now"), shown)
    }
}
