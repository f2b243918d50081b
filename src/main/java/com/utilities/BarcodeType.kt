/*
 * Pairs five barcode formats with lowercase names such as "qrcode".
 */
package com.utilities

public enum class BarcodeType(val type: String) {
    QR("qrcode"),
    AZTEC("aztec"),
    PDF417("pdf417"),
    CODE128("code128"),
    CODE39("code39")
}
