/*
 * Holds one drawn stroke: its color, stroke width and path geometry.
 */
package app.signature

import android.graphics.Path

data class FingerPath(val color: Int, val strokeWidth: Int, val path: Path)
