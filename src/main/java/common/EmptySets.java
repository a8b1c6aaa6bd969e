/*
 * Holds one shared, immutable empty string set that serves as a lookup default.
 */
package common;

import java.util.Collections;
import java.util.Set;

public final class EmptySets {
    public static final Set<String> EMPTY_SET = Collections.emptySet();
}
