/*
 * Returns EventBus.getInstance(); the ServiceRoot receiver is not used.
 */
package util

fun ServiceRoot.getDefaultInstance(): EventBus = EventBus.getInstance()
