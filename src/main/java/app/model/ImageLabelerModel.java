/*
 * Joins BaseModel and ModelDetails into one type, adding no members.
 */
package app.model;

import core.BaseModel;

public interface ImageLabelerModel extends BaseModel, ModelDetails {}
