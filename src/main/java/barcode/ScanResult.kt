package barcode

/** A code read from a camera frame: its text. */
class ScanResult(val value: String?)
