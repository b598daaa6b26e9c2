/*
 * Checks that the test filter made from a SLOW_TESTS feature setting with max=100 keeps tests
 * taking at most 100 ms and leaves out slower ones.
 */
package com.sylador.arcmutate.slowtests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.build.TestFilter;
import org.pitest.mutationtest.build.TestFilterParams;
import org.pitest.plugin.FeatureSetting;
import org.pitest.plugin.ToggleStatus;

class SlowTestFilterTest {

    @Test
    void testsSlowerThanMaxAreLeftOut() {
        TestFilter filter = new SlowTestFilter().makeFilter(new TestFilterParams(
                new FeatureSetting("SLOW_TESTS", ToggleStatus.ACTIVATE, Map.of("max", List.of("100")))));

        // The limit is inclusive: 100 ms is kept and 101 ms is dropped.
        assertTrue(filter.include(test(100), null));
        assertFalse(filter.include(test(101), null));
    }

    private static TestInfo test(int ms) {
        // Builds a test with the given time in ms, with every other field fixed.
        return new TestInfo("com.x.FooTest", "t", ms, Optional.empty(), 1);
    }
}
