package scan

import barcode.ScanResult

/** Receives each code the scanner reads, on the detector's thread. */
interface ScanCallback {
    /**
     * The result may be null; check it before use.
     */
    fun onScanned(mBarcode: ScanResult?)
}
