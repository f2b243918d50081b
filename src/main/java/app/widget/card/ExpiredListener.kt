package app.widget.card

/** Told whether the card picked for the widget has expired. */
interface ExpiredListener {
    /**
     * Receives true if the picked card has expired, else false.
     */
    fun onIdCardExpiredChanged(isIdCardExpired: Boolean)
}
