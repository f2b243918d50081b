/*
 * Groups integer attribute id arrays in public, static, non-final fields, so any code can reassign
 * them or change their entries. attrsFocus and attrsPadding both begin with the same id.
 */
package app.styleable;

public abstract class StyleableAttrs {
    public static int[] attrsColor = {16843173, 16843551, 16844359, 2130968629, 2130969256};
    public static int[] attrsFocus = {16842948};
    /**
     * Without an initializer this stays 0 until some code assigns it.
     */
    public static int attrsIndex;
    public static int[] attrsPadding = {16842948, 16842987, 16842993, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969267, 2130969598, 2130969665, 2130969684};
    public static int[] attrsShape = {16843173, 16844052};
    public static int[] attrsSpacing = {2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148};
    public static int[] attrsState = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969140, 2130969149, 2130969150, 2130969151, 2130969916};
    public static int[] attrsText = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
}
