package com.obmeren.camera

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Transparent layer drawn over the camera preview. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs)
