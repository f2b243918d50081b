/*
 * Holds one eagerly built EventBus that getInstance always returns.
 */
package util

class EventBus private constructor() {
    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun getInstance(): EventBus = instance
    }
}
