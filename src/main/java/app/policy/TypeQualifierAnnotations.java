/*
 * Singleton that holds a fixed set of two qualified names, kotlin.internal.NoInfer and
 * kotlin.internal.Exact, built once when the class loads.
 */
package app.policy;

import collections.SetUtils;

import names.QualifiedName;

import java.util.Set;

public final class TypeQualifierAnnotations {
    public static final TypeQualifierAnnotations INSTANCE = new TypeQualifierAnnotations();
    private static final Set annotations = SetUtils.setOf(new QualifiedName[]{new QualifiedName("kotlin.internal.NoInfer"), new QualifiedName("kotlin.internal.Exact")});

    private TypeQualifierAnnotations() {
    }

    /**
     * Returns the shared static set itself, so every caller receives the same instance.
     */
    public final Set getAnnotations() {
        return annotations;
    }
}
