/*
 * Declares an empty class with no members, state or behavior.
 */
package com.utilities.imageloader

class CircularTransformNew
