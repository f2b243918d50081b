/*
 * Combines several resolution scopes into one that answers each lookup by asking its member scopes
 * in order. create removes Empty scopes and splices in the members of nested ChainedScopes.
 * createScope then returns Empty for no scopes, the scope itself for one, and a ChainedScope only
 * for two or more. Name queries merge the answers into sets. Descriptor queries concatenate the
 * answers in scope order. Classifier lookup prefers the first match that is not an expect
 * declaration.
 */
package app.scope

import app.descriptors.ClassifierDescriptor
import app.descriptors.ClassifierDescriptorWithTypeParameters
import app.descriptors.DeclarationDescriptor
import app.descriptors.FunctionDescriptor
import app.descriptors.VariableDescriptor
import app.lookup.LookupLocation
import app.names.Name
import app.util.collections.CollectionUtils
import app.util.lists.CompactList

class ChainedScope private constructor(
    private val debugName: String,
    private val scopes: Array<out ResolutionScope>
) : ResolutionScope {
    companion object {
        /**
         * Flattening goes one level deep, for example [A, Chained(B, C), Empty] becomes [A, B, C];
         * duplicates are kept.
         */
        fun create(debugName: String, scopes: Iterable<ResolutionScope>): ResolutionScope {
            val flatScopes = CompactList<ResolutionScope>()
            for (scope in scopes) {
                if (scope == ResolutionScope.Empty) continue
                if (scope is ChainedScope) {
                    flatScopes.addAll(scope.scopes)
                } else {
                    flatScopes.add(scope)
                }
            }
            return createScope(debugName, flatScopes)
        }

        /**
         * The constructor is private and is called only here, so every ChainedScope holds at least
         * two scopes.
         */
        fun createScope(debugName: String, scopes: List<ResolutionScope>): ResolutionScope {
            return when (scopes.size) {
                0 -> ResolutionScope.Empty
                1 -> scopes[0]
                else -> ChainedScope(debugName, scopes.toTypedArray())
            }
        }
    }

    override fun getFunctionNames(): Set<Name> {
        // Collecting into a set removes names that several scopes share.
        return scopes.flatMapTo(mutableSetOf()) { it.getFunctionNames() }
    }

    override fun getContributedFunctions(
        name: Name,
        location: LookupLocation
    ): Collection<FunctionDescriptor> {
        // The fold starts from null and joins each scope's answer with CollectionUtils.concat; if
        // the result is still null, an empty set is returned.
        return when (scopes.size) {
            0 -> emptyList()
            1 -> scopes[0].getContributedFunctions(name, location)
            else -> scopes.fold(null as Collection<FunctionDescriptor>?) { result, scope ->
                CollectionUtils.concat(result, scope.getContributedFunctions(name, location))
            } ?: emptySet()
        }
    }

    override fun getVariableNames(): Set<Name> {
        return scopes.flatMapTo(mutableSetOf()) { it.getVariableNames() }
    }

    override fun getContributedVariables(
        name: Name,
        location: LookupLocation
    ): Collection<VariableDescriptor> {
        return when (scopes.size) {
            0 -> emptyList()
            1 -> scopes[0].getContributedVariables(name, location)
            else -> scopes.fold(null as Collection<VariableDescriptor>?) { result, scope ->
                CollectionUtils.concat(result, scope.getContributedVariables(name, location))
            } ?: emptySet()
        }
    }

    override fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter,
        nameFilter: (Name) -> Boolean
    ): Collection<DeclarationDescriptor> {
        return when (scopes.size) {
            0 -> {
                emptyList()
            }
            1 -> {
                scopes[0].getContributedDescriptors(kindFilter, nameFilter)
            }
            else -> scopes
                .fold(null as Collection<DeclarationDescriptor>?) { result, scope ->
                    CollectionUtils.concat(result, scope.getContributedDescriptors(kindFilter, nameFilter))
                } ?: emptySet()
        }
    }

    override fun getClassifierNames(): Set<Name> = collectClassifierNames(scopes.asIterable())

    // Returns the first classifier that is not an expect declaration; if there is none,
    // the first expect one that was found.
    override fun getContributedClassifier(name: Name, location: LookupLocation): ClassifierDescriptor? {
        var candidateWithTypeParameters: ClassifierDescriptor? = null

        for (scope in scopes) {
            val classifier = scope.getContributedClassifier(name, location) ?: continue
            // Only expect classifiers that have type parameters are deferred; any other non-null
            // classifier, expect or not, is returned at once.
            if (classifier is ClassifierDescriptorWithTypeParameters && classifier.isExpect) {
                if (candidateWithTypeParameters == null) {
                    candidateWithTypeParameters = classifier
                }
            } else {
                return classifier
            }
        }
        return candidateWithTypeParameters
    }

    override fun toString() = debugName
}
