/*
 * Defines the by-name lookup contract that a scope answers, plus Empty, a scope in which every
 * query finds nothing. The top-level helper takes the union of classifier names across several
 * scopes, so a name present in two scopes appears once in the result.
 */
package app.scope

import app.descriptors.ClassifierDescriptor
import app.descriptors.DeclarationDescriptor
import app.descriptors.FunctionDescriptor
import app.descriptors.VariableDescriptor
import app.lookup.LookupLocation
import app.names.Name

/** The declarations that can be found by name at one place in the code. */
interface ResolutionScope {
    fun getFunctionNames(): Set<Name>

    /**
     * Each by-name lookup also receives the location. The result is a collection, so one name may
     * yield several functions or none.
     */
    fun getContributedFunctions(name: Name, location: LookupLocation): Collection<FunctionDescriptor>

    fun getVariableNames(): Set<Name>

    fun getContributedVariables(name: Name, location: LookupLocation): Collection<VariableDescriptor>

    /**
     * Both filters narrow the result: kindFilter by kind of declaration, nameFilter by testing
     * each name.
     */
    fun getContributedDescriptors(
        kindFilter: DescriptorKindFilter,
        nameFilter: (Name) -> Boolean
    ): Collection<DeclarationDescriptor>

    fun getClassifierNames(): Set<Name>

    /**
     * Unlike the function and variable lookups, a classifier lookup yields at most one result, and
     * null when nothing matches.
     */
    fun getContributedClassifier(name: Name, location: LookupLocation): ClassifierDescriptor?

    object Empty : ResolutionScope {
        override fun getFunctionNames(): Set<Name> = emptySet()

        override fun getContributedFunctions(name: Name, location: LookupLocation): Collection<FunctionDescriptor> = emptyList()

        override fun getVariableNames(): Set<Name> = emptySet()

        override fun getContributedVariables(name: Name, location: LookupLocation): Collection<VariableDescriptor> = emptyList()

        override fun getContributedDescriptors(
            kindFilter: DescriptorKindFilter,
            nameFilter: (Name) -> Boolean
        ): Collection<DeclarationDescriptor> = emptyList()

        override fun getClassifierNames(): Set<Name> = emptySet()

        // Empty answers every query with an empty set, an empty list or null, so it can stand
        // wherever no declarations apply.
        override fun getContributedClassifier(name: Name, location: LookupLocation): ClassifierDescriptor? = null

        override fun toString(): String = "Empty"
    }
}

/** The classifier names of all [scopes], each once. */
fun collectClassifierNames(scopes: Iterable<ResolutionScope>): Set<Name> =
    scopes.flatMapTo(mutableSetOf()) { it.getClassifierNames() }
