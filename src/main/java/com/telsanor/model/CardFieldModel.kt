/*
 * Mutable holder for one field's label, value, colour, format, type and attached files. Every
 * parameter has a default, so calling it with no arguments gives empty strings, an empty file list
 * and null display info.
 */
package com.telsanor.model

import com.telsanor.model.submodel.FieldDisplayInfo
import com.telsanor.model.submodel.File

data class CardFieldModel(
    var mThumbValue: String = "",
    var mPrimaryValue: String = "",
    var mFileArrayList: List<File> = emptyList(),
    var mFieldKey: String = "",
    var mFieldLabel: String = "",
    var mFieldValue: String = "",
    var mFieldDisplayInfo: FieldDisplayInfo? = null,
    var mFieldLabelColor: String = "",
    var mFieldFormat: String = "",
    var mFieldType: String = "",
    var hasAlpha: Boolean = false
)
