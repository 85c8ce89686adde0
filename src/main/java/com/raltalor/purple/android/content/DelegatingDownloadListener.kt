/*
 * Fans each download lifecycle event out to every registered DownloadListener, or to an optional
 * fallback listener when none is registered, so an event goes to the registered set or to the
 * fallback but never to both. Each event method copies the set, checks whether the copy is empty,
 * then either loops over it or forwards to the fallback. addListener and removeListener maintain
 * the set. When the fallback also implements StateListener, they tell it each time the set moves
 * between empty and non-empty, which is exactly when the fallback stops or starts receiving
 * events.
 */
package com.raltalor.purple.android.content

/**
 *
 * A DownloadListener implementation which holds a set of listeners that will receive the events,
 * or a fallback Listener if this set of listeners is empty.
 *
 * Listeners may be added and removed while events are being delivered, since every event
 * is dispatched to a copy of the current set of listeners.
 *
 */
class DelegatingDownloadListener(
    private val fallbackListener: DownloadListener? = null
) : DownloadListener {

    /**
     * Set semantics mean a listener added twice is held once and gets each event once, and a
     * single removeListener call removes it.
     */
    private val downloadListeners: MutableSet<DownloadListener> = mutableSetOf()

    override fun onDownloadStarted(contentPackage: ContentPackage) {
        // The copy also decides the branch, so a listener added during this dispatch neither gets
        // this event nor takes it away from the fallback. Iteration order over the HashSet copy is
        // not defined, so listeners cannot count on running before one another.
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onDownloadStarted(contentPackage)
            }
        } else {
            // With no registered listeners and no fallback, the event is dropped without any
            // error.
            fallbackListener?.onDownloadStarted(contentPackage)
        }
    }

    override fun onDownloadSuccess(contentPackage: ContentPackage) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onDownloadSuccess(contentPackage)
            }
        } else {
            fallbackListener?.onDownloadSuccess(contentPackage)
        }
    }

    override fun onDownloadProgress(
        contentPackage: ContentPackage, percentage: Int, bytesPerSecond: Long, remainingSeconds: Long
    ) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onDownloadProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds)
            }
        } else {
            fallbackListener?.onDownloadProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds)
        }
    }

    override fun onDownloadQueued(contentPackage: ContentPackage) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onDownloadQueued(contentPackage)
            }
        } else {
            fallbackListener?.onDownloadQueued(contentPackage)
        }
    }

    override fun onPostProcessProgress(
        contentPackage: ContentPackage, percentage: Int, bytesPerSecond: Long, remainingSeconds: Long
    ) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onPostProcessProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds)
            }
        } else {
            fallbackListener?.onPostProcessProgress(contentPackage, percentage, bytesPerSecond, remainingSeconds)
        }
    }

    override fun onPreDownloadCancelled(contentPackage: ContentPackage) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onPreDownloadCancelled(contentPackage)
            }
        } else {
            fallbackListener?.onPreDownloadCancelled(contentPackage)
        }
    }

    /**
     * The same exception instance goes to every listener in turn; if one listener throws, the rest
     * of the copy is not called and the exception reaches the caller.
     */
    override fun onDownloadFailed(contentPackage: ContentPackage, e: Exception) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onDownloadFailed(contentPackage, e)
            }
        } else {
            fallbackListener?.onDownloadFailed(contentPackage, e)
        }
    }

    override fun onDownloadPostProcess(contentPackage: ContentPackage) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onDownloadPostProcess(contentPackage)
            }
        } else {
            fallbackListener?.onDownloadPostProcess(contentPackage)
        }
    }

    override fun onPostDownloadCancelled(contentPackage: ContentPackage, percentage: Int) {
        val listeners = HashSet(downloadListeners)
        if (listeners.isNotEmpty()) {
            for (listener in listeners) {
                listener.onPostDownloadCancelled(contentPackage, percentage)
            }
        } else {
            fallbackListener?.onPostDownloadCancelled(contentPackage, percentage)
        }
    }

    fun addListener(downloadListener: DownloadListener) {
        // An add to an empty set always succeeds, so a count of zero beforehand proves the set
        // just became non-empty. Re-adding a known listener starts above zero and sends nothing.
        val listenerCountBefore = downloadListeners.size
        downloadListeners.add(downloadListener)

        // only if there was a fallback listener and
        // the set of listeners was empty before
        if (fallbackListener is StateListener && listenerCountBefore == 0) {
            // No notification is made at construction, so this call with false is the first one a
            // fallback can receive.
            fallbackListener.onFallbackStateChanged(fallbackActive = false)
        }
    }

    fun removeListener(downloadListener: DownloadListener) {
        val listenerCountBefore = downloadListeners.size
        downloadListeners.remove(downloadListener)
        // Comparing sizes shows whether the listener was really present. With {A}, removing B
        // gives 1 and 1, so no call; removing A gives 1 and 0, so the fallback is told it is
        // active again.
        val listenerCountAfter = downloadListeners.size

        // only if there was a fallback listener and
        // the set of listeners is empty after the removal
        if (listenerCountBefore != listenerCountAfter &&
            listenerCountAfter == 0 && fallbackListener is StateListener
        ) {

            fallbackListener.onFallbackStateChanged(fallbackActive = true)
        }
    }

    /**
     * A fallback that does not implement this interface still gets the events, just not the
     * changes in its active state.
     */
    interface StateListener {

        fun onFallbackStateChanged(fallbackActive: Boolean)
    }
}
