/*
 * Chains comparators so that the first non-zero result decides; with no comparators, every pair
 * compares equal.
 */
package devTools;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders by the first comparator, and breaks its ties with the next ones in turn.
 */
public class MultiChainedComparator<T> implements Comparator<T> {
    private final List<Comparator<T>> comparators;

    @SafeVarargs
    public MultiChainedComparator(Comparator<T>... comparators) {
        // Arrays.asList wraps the given array without copying it, so the chain has a fixed length.
        this.comparators = Arrays.asList(comparators);
    }

    @Override
    public int compare(T o1, T o2) {
        for (Comparator<T> comparator : comparators) {
            int result = comparator.compare(o1, o2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
