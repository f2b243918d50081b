package util

/** A type whose default instance is the shared [EventBus]. */
interface ServiceRoot
