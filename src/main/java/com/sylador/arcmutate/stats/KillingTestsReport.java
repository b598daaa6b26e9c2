/*
 * Counts kills per test in the map it receives, which may already hold timings from tests.csv, and
 * writes one CSV row per test. runStart writes the header, handleMutationResult adds kills, and
 * runEnd writes every row and then closes the writer, so runEnd must be the last call.
 */
package com.sylador.arcmutate.stats;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;

import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationResultListener;

class KillingTestsReport implements MutationResultListener {

    private final Map<String,Timing> killingTests;
    private final Writer out;

    KillingTestsReport(Map<String,Timing> killingTests, Writer out) {
        this.killingTests = killingTests;
        this.out = out;
    }

    @Override
    public void runStart() {
        writeLine(Csv.makeCsv("test", "killed", "ms", "blocks"));
    }

    @Override
    public void handleMutationResult(ClassMutationResults cr) {
        for (MutationResult each : cr.getMutations()) {
            // A killing test that is missing from the map gets a zero-time, zero-block entry with
            // one kill. Mutants without a killing test are skipped.
            each.getKillingTest().ifPresent(t -> killingTests.compute(t, (name, timing) -> timing == null ? Timing.empty().incrementKills() : timing.incrementKills()));
        }
    }

    @Override
    public void runEnd() {
        try {
            // Sorting relies on Timing.compareTo, which puts most kills first. Tests from
            // tests.csv that killed nothing are still written, with 0 kills.
            killingTests.entrySet().stream().sorted(Map.Entry.comparingByValue()).forEach(each ->
                writeLine(Csv.makeCsv("\"" + each.getKey() + "\"", each.getValue().kills(),
                        each.getValue().ms(),
                        each.getValue().blocks())));
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeLine(String line) {
        try {
            out.write(line + System.lineSeparator());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
