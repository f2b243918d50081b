package screen

/** Size and orientation of the camera preview area, with the aspect ratio it was fitted to. */
class ScreenSize {
    /**
     * All four stay zero until set; guard aspectRatio before dividing by it.
     */
    var width: Int = 0
    var height: Int = 0
    var orientation: Int = 0
    var aspectRatio: Double = 0.0
}
