package collections;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetUtils {
    private SetUtils() {
    }

    /** A read-only set of the elements, in their order, without repeats. */
    public static <T> Set<T> setOf(T[] elements) {
        // Duplicates keep their first position; e.g. [b, a, b] gives {b, a}.
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(elements)));
    }
}
