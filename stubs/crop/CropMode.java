// Stand-in for the crop library's CropMode (no served package has this crop view): the crop modes; the app
// uses the default one only.
package crop;

public enum CropMode {
    DEFAULT
}
