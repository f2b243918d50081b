/*
 * Empty abstract class; it declares no fields, constructors or methods of its own.
 */
package com.utilities;

public abstract class UtilityHolder {
}
