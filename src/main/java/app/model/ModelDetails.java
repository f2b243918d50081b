/*
 * Exposes a model's info, options, output spec and spec table.
 */
package app.model;

import core.Container;
import core.Member;

import options.ModelOptions;

import spec.OutputSpec;
import spec.SpecTable;

public interface ModelDetails extends Member, Container {
    ModelInfo getModelInfo();

    ModelOptions getOptions();

    OutputSpec getOutputSpec();

    SpecTable getSpecTable();
}
