/*
 * Empty abstract base type shared by the submodel classes.
 */
package com.telsanor.model.submodel;

public abstract class BaseSubmodel {
}
