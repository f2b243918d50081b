/*
 * Declares an empty abstract class; it adds no fields or methods.
 */
package com.login.model;

public abstract class ApiModelMarkerRegister {
}
