package unnamed

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class InAppMessageScheduler(
    private val timeProvider: TimeProvider,
    dispatcher: CoroutineDispatcher
) {
    /**
     * The combined order is show time ascending, then priority, then arrival. The queue is
     * unbounded, so put never blocks.
     */
    private val pendingQueue = PriorityBlockingQueue<PendingInApp>(2,
        SequenceNumberComparator(
            PriorityFlagComparator(ShowTimeComparator())))

    private val scope = CoroutineScope(dispatcher + SupervisorJob())
    private val mutex = Mutex()
    private var scheduledJob: Job? = null
    private val _shownInApps = MutableSharedFlow<InApp>()
    val shownInApps: SharedFlow<InApp> = _shownInApps.asSharedFlow()

    /**
     * Clears all pending in-apps from the queue and cancels the scheduled job to show the next in-app.
     * This ensures that any in-apps scheduled to be shown in the future are removed.
     */
    fun clearPendingInApps() {
        scope.launch {
            mutex.withLock {
                // Cancel before clearing so a pending timer cannot reprocess after the wipe.
                scheduledJob?.cancel()
                pendingQueue.clear()
            }
        }
    }

    /**
     * Called when the app resumes. It re-evaluates the pending queue.
     */
    fun onAppResumed() {
        logDebug(this, "App resumed, re-evaluating scheduled In-Apps.")
        processQueue()
    }

    /**
     * Adds a new in-app to the pending queue and re-evaluates which one should be shown.
     * @param inApp The in-app to add to the queue.
     */
    fun addInApp(inApp: InApp) {
        scope.launch {
            mutex.withLock {
                logInfo(this, "Processing In-App: ${inApp.id}, Priority: ${inApp.isPriority}, Delay: ${inApp.delay}")
                val delayMillis = inApp.delay?.value ?: 0L
                // For example, a delay of 3000 at time 1000 gives a show time of 4000. A null
                // delay makes the in-app due at once.
                val showTimeMillis = timeProvider.currentTimeMillis() + delayMillis
                val pendingInApp = PendingInApp(inApp, showTimeMillis, sequenceCounter.getAndIncrement())

                pendingQueue.put(pendingInApp)

                // After adding, immediately process the queue to determine the next course of action.
                processQueue()
            }
        }
    }

    private val sequenceCounter = AtomicLong(0)

    /**
     * Checks the queue for any in-apps that should be shown now, emits them,
     * discards other overdue ones, and schedules the next one.
     */
    private fun processQueue() {
        // There's no point running if there's nothing to do.
        if (pendingQueue.isEmpty()) {
            return
        }

        // Launch a new coroutine to handle the processing so that we don't block
        // the calling thread.
        scope.launch {
            // Lock the mutex to ensure that only one coroutine can process the queue at a time.
            mutex.withLock {
                // 1. Cancel any previously scheduled job.
                scheduledJob?.cancel()

                val currentTime = timeProvider.currentTimeMillis()

                // 2. Find the highest-priority in-app that is ready to be shown.
                // Since the queue is sorted, we can just peek at the head.
                var nextInAppToShow: PendingInApp? = null
                val head = pendingQueue.peek()
                // Only the head can be shown. Every other item already due at currentTime is
                // polled and dropped below, never emitted.
                if (head != null && head.showTimeMillis <= currentTime) {
                    nextInAppToShow = pendingQueue.poll() // Take the top one.
                }

                // 3. If we found a winner, emit it and discard all other overdue in-apps.
                if (nextInAppToShow != null) {
                    logDebug(this, "Winner found: ${nextInAppToShow.inApp.id}. Emitting to show.")
                    // This emit happens while the mutex is held, so a slow collector delays every
                    // other queue operation. Without subscribers, the in-app is still removed from
                    // the queue.
                    _shownInApps.emit(nextInAppToShow.inApp)

                    // Now, check for and discard any other in-apps in the queue that are also
                    // ready to be shown.
                    var anotherOverdueInApp: PendingInApp? = null
                    do {
                        val secondPlace = pendingQueue.peek()
                        if (secondPlace != null && secondPlace.showTimeMillis <= currentTime) {
                            anotherOverdueInApp = pendingQueue.poll()
                        } else {
                            anotherOverdueInApp = null
                        }
                        logDebug(this, "Discarding other ready In-App: ${anotherOverdueInApp?.inApp?.id}")
                    } while (anotherOverdueInApp != null)
                }

                // 4. After processing, schedule the next job for the next earliest item.
                scheduleNext()
            }
        }
    }

    /**
     * Checks the queue head and schedules a job to re-run processQueue() when it's ready.
     */
    private fun scheduleNext() {
        val nextOnDeck = pendingQueue.peek()
        if (nextOnDeck != null) {
            val currentTime = timeProvider.currentTimeMillis()
            // The head may already be past due, so a negative gap becomes 0. For example, due at
            // 1000 and now 1200 gives 0.
            val delay = (nextOnDeck.showTimeMillis - currentTime).coerceAtLeast(0L)
            logDebug(this, "Scheduling next In-App ${nextOnDeck.inApp.id} with delay: $delay ms.")

            // Launch a new coroutine to wait for the specified delay.
            scheduledJob = scope.launch {
                // A cancelled job stops here with a cancellation exception, so processQueue is not
                // called for it.
                delay(delay)
                // When the timer finishes, call processQueue() again to handle the next in-app.
                processQueue()
            }
        }
    }

    // This class helps in sorting the pending in-app messages based on their show time and priority.
    data class PendingInApp(
        val inApp: InApp,
        val showTimeMillis: Long,
        val sequenceNumber: Long
    )

    private class ShowTimeComparator : Comparator<PendingInApp> {
        override fun compare(o1: PendingInApp, o2: PendingInApp) = compareValues(
            o1.showTimeMillis, o2.showTimeMillis
        )
    }

    private class PriorityFlagComparator(
        private val comparator: Comparator<PendingInApp>
    ) : Comparator<PendingInApp> {
        /**
         * Ties on show time put the in-app with isPriority true first, because the arguments are
         * swapped. For example, two items both due at 5000 ms order as priority, then
         * non-priority.
         */
        override fun compare(o1: PendingInApp, o2: PendingInApp): Int = comparator.compare(o1, o2)
            .let { result ->
                if (result == 0) compareValues(
                    o2.inApp.isPriority,
                    o1.inApp.isPriority
                )
                else result
            }
    }

    private class SequenceNumberComparator(
        private val comparator: Comparator<PendingInApp>
    ) : Comparator<PendingInApp> {
        /**
         * The last tie-break is the sequence number, so among equal show time and priority, the
         * earlier addInApp call wins.
         */
        override fun compare(o1: PendingInApp, o2: PendingInApp): Int = comparator.compare(o1, o2)
            .let { result ->
                if (result == 0) compareValues(
                    o1.sequenceNumber, o2.sequenceNumber
                )
                else result
            }
    }
}
