/*
 * Optional feature that creates a CSVTestStats listener writing per-test statistics to tests.csv.
 * createTestListener writes the header row before handing the writer over, so the listener only
 * appends data rows, and KillingTestStatFactory later reads this file.
 */
package com.sylador.arcmutate.stats;

import java.io.IOException;
import java.io.Writer;

import org.pitest.coverage.TestStatListener;
import org.pitest.coverage.TestStatListenerFactory;
import org.pitest.plugin.Feature;
import org.pitest.util.ResultOutputStrategy;

public class CSVTestStatFactory implements TestStatListenerFactory {

    /**
     * KillingTestStatFactory registers under this same name, so both features share one name.
     */
    static final String FEATURE_NAME = "CSV_TEST_STATS";

    @Override
    public TestStatListener createTestListener(ResultOutputStrategy outputStrategy) {
        Writer out = outputStrategy.createWriterForFile("tests.csv");
        try {
            out.write("class, name, ms, blocks" + System.lineSeparator());
        } catch (IOException e) {
            // A failure while writing the header is rethrown unchecked, and then no listener is
            // created.
            throw new RuntimeException(e);
        }
        return new CSVTestStats(out);
    }

    @Override
    public String description() {
        return "CSV test stats";
    }

    @Override
    public Feature provides() {
        return Feature.named(FEATURE_NAME)
                .withDescription(description())
                .withOnByDefault(false);
    }
}
