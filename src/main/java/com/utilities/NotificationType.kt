package com.utilities

/**
 * List out the notification type
 */
enum class NotificationType(@get:JvmName("typeValue") val type: String) {
    APP_NOTIFICATION("app-notification"),

    /**
     * The PAYLOAD_ variants share their type string, so a lookup by type alone cannot tell them
     * apart.
     */
    PAYLOAD_APP_NOTIFICATION("app-notification"),

    MESSAGE_INBOX("message-inbox"),

    PAYLOAD_MESSAGE_INBOX("message-inbox"),

    MY_MESSAGES("my_messages");

    // Some screens read the type as getType().
    fun getType(): String = type

}
