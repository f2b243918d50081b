/*
 * Model metadata element exposing only the model's name.
 */
package app.model;

import core.Element;

public interface ModelInfo extends Element {
    String getName();
}
