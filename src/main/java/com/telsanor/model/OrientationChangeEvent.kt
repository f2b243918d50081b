/*
 * Carries one integer orientation angle, and @JvmField exposes it to Java as a plain public field.
 */
package com.telsanor.model

class OrientationChangeEvent(@JvmField var orientationAngel: Int)
