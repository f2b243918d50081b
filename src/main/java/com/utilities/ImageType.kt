package com.utilities

/**
 * Types of stored image variants
 */
enum class ImageType(val type: String) {

    /**
     * The type string identifies a stored image variant, so renaming it breaks lookups of saved
     * data.
     */
    IMG_ORIGINAL("img_original"),
    IMG_CROPPED_3_4("img_cropped_3_4"),
    IMG_CROPPED_1_1("img_cropped_1_1")

}
