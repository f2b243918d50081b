/*
 * Forwards a layer save with the given bounds and alpha to Canvas.saveLayerAlpha and returns the
 * save count it gives back.
 */
package app.graphics;

import android.graphics.Canvas;

public abstract class CanvasLayers
  {
    public static int saveLayerWithAlpha
      (
        Canvas canvas,
        float left,
        float top,
        float right,
        float bottom,
        int alpha
      )
      {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
      } /*saveLayerWithAlpha*/

  } /*CanvasLayers*/
