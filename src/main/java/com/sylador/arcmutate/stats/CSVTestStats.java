/*
 * Appends one CSV row per coverage result to the writer it receives, in the column order of the
 * header that CSVTestStatFactory writes. Class and test names are wrapped in double quotes, so
 * commas inside them are not split by KillingTestStatFactory's parser. end() closes the writer, so
 * accept must not be called after it.
 */
package com.sylador.arcmutate.stats;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.pitest.coverage.CoverageResult;
import org.pitest.coverage.TestStatListener;
import org.pitest.util.Unchecked;

class CSVTestStats implements TestStatListener {

    private final Writer out;

    CSVTestStats(Writer out) {
        this.out = out;
    }

    @Override
    public void accept(CoverageResult cr) {
        try {
            out.write(Csv.makeCsv("\"" + cr.getTestUnitDescription().getFirstTestClass() + "\"",
                    "\"" + cr.getTestUnitDescription().getName() + "\"",
                    cr.getExecutionTime(),
                    cr.getNumberOfCoveredBlocks()) + System.lineSeparator());
        } catch (IOException ex) {
            throw Unchecked.translateCheckedException(ex);
        }
    }

    @Override
    public List<String> messages() {
        // This listener reports no messages; its output is the CSV file only.
        return List.of();
    }

    @Override
    public void end() {
        try {
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
