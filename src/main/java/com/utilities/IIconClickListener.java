/*
 * Reports a click on an icon by its position in a list.
 */
package com.utilities;

public interface IIconClickListener {
    void iconClick(int position);
}
