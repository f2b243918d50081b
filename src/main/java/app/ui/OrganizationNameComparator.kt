package app.ui

import com.zenmedex.model.Organization
import java.util.Comparator

/**
 * Orders organizations by name only; two different organizations with equal names compare as 0.
 */
class OrganizationNameComparator  // Note: this comparator imposes orderings that are
// inconsistent with equals.
    : Comparator<Organization> {
    override fun compare(o1: Organization, o2: Organization): Int {
        // compareValues puts a null name before any non-null name.
        return compareValues(o1.getName(), o2.getName())
    }
}
