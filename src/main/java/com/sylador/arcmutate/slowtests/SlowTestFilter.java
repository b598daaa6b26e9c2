/*
 * Optional test filter, off by default, that drops tests whose recorded time is above a cutoff.
 * makeFilter reads the max parameter once and returns a predicate that is applied to each test.
 */
package com.sylador.arcmutate.slowtests;

import org.pitest.mutationtest.build.TestFilter;
import org.pitest.mutationtest.build.TestFilterFactory;
import org.pitest.mutationtest.build.TestFilterParams;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureParameter;

public class SlowTestFilter implements TestFilterFactory {

    private final FeatureParameter cutoff = FeatureParameter.named("max")
            .withDescription("Maximum execution time in ms before test is excluded");

    @Override
    public TestFilter makeFilter(TestFilterParams testFilterParams) {
        // Falls back to 2000 ms when max is not configured; with that default, a 2000 ms test is
        // kept and a 2001 ms test is excluded.
        int max = testFilterParams.conf().getInteger(cutoff.name()).orElse(2000);
        // The mutant argument is ignored, so the same tests are kept for every mutant.
        return (test, mutant) -> test.getTime() <= max;
    }

    @Override
    public Feature provides() {
        return Feature.named("SLOW_TESTS")
                .withOnByDefault(false)
                .withParameter(cutoff)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Exclude slow tests";
    }
}
