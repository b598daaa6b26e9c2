/*
 * Builds the killing-tests report. getListener loads per-test timings from a tests.csv under the
 * report directory and passes that map, together with a writer for killing_tests.csv, to
 * KillingTestsReport, which adds kill counts. The parser expects the layout that CSVTestStats
 * writes: one header line, then a quoted class, a quoted test name, milliseconds and blocks. If no
 * tests.csv is found, an empty map is used, so killing tests are still listed with zero time and
 * zero blocks.
 */
package com.sylador.arcmutate.stats;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.mutationtest.ListenerArguments;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.MutationResultListenerFactory;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;

/**
 * Simple reporter to show how many mutants each tests kills, how much time it takes to run and how much code it covers.
 * Writes out to killing_tests.csv
 */
public class KillingTestStatFactory implements MutationResultListenerFactory {
    @Override
    public MutationResultListener getListener(Properties properties, ListenerArguments args) {
        Writer out = args.getOutputStrategy().createWriterForFile("killing_tests.csv");
        // The timings are read when the listener is created, so tests.csv must already exist at
        // that point to contribute any values.
        return new KillingTestsReport(timings(args.data()), out);
    }

    @Override
    public Feature provides() {
        return Feature.named(CSVTestStatFactory.FEATURE_NAME)
                .withOnByDefault(false)
                .withDescription(description());
    }
    @Override
    public String name() {
        return description();
    }

    @Override
    public String description() {
        return "Killing tests report";
    }


    private Map<String,Timing> timings(ReportOptions data) {
        Path reportDir = Path.of(data.getReportDir());
        // Depth 2 covers the report directory and one level of subdirectories. Path.startsWith
        // compares whole name elements, so only a file named exactly tests.csv matches; if several
        // match, findFirst takes the first one in traversal order.
        try (Stream<Path> files = Files.find(
                reportDir, 2, (p,a) -> p.getFileName().startsWith("tests.csv"))) {
            return files.findFirst().map(this::readCsv).orElse(new ConcurrentHashMap<>());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Skips the header line, then turns every remaining row into a Timing keyed by class and test
     * name. Any malformed row aborts the whole load.
     */
    private Map<String,Timing> readCsv(Path path) {
        Map<String,Timing> result = new ConcurrentHashMap<>();
        try {
            List<String> lines = Files.readAllLines(path).stream().
                    skip(1).
                    collect(Collectors.toList());
            for (String line : lines) {
                // Each line must split into exactly four fields; commas inside the quoted class and
                // test names do not split.
                String[] parts = line.split(",\\s*(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                if (parts.length != 4) {
                    throw new IllegalArgumentException("Invalid line " + line);
                }
                String className = removeQuotes(parts[0]);
                String testName = removeQuotes(parts[1]);
                // A non-numeric ms or blocks field throws NumberFormatException.
                int ms = Integer.parseInt(parts[2]);
                int blocks = Integer.parseInt(parts[3]);
                // KillingTestsReport looks up kills by test name in this same map, so only killing
                // tests named in this class-dot-test form merge with these timings.
                String fullTestName = className +"."+testName;
                // When a test name repeats, the later row overwrites the earlier one.
                result.put(fullTestName, new Timing(ms, blocks));
            }
            return result;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String removeQuotes(String part) {
        // Strips every double quote, including any inside a name.
        return part.replace("\"", "");
    }
}
