/*
 * Creates a new ExtendedTestStatListener on each call and ignores the output strategy, because
 * that listener only returns messages and writes no file.
 */
package com.sylador.arcmutate.stats;

import org.pitest.coverage.TestStatListener;
import org.pitest.coverage.TestStatListenerFactory;
import org.pitest.plugin.Feature;
import org.pitest.util.ResultOutputStrategy;

/**
 * Warns if tests slow down analysis. On by default.
 */
public class ExtendedTestStatFactory implements TestStatListenerFactory {
    @Override
    public TestStatListener createTestListener(ResultOutputStrategy unused) {
        return new ExtendedTestStatListener();
    }

    @Override
    public Feature provides() {
        return Feature.named("EXTENDED_TEST_STATS")
                .withOnByDefault(true)
                .withDescription(description());
    }

    @Override
    public String description() {
        return "Extended test stats";
    }
}
