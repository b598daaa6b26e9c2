/*
 * Checks three test statistics outputs. The CSV listener writes tests.csv with one row per test.
 * The killing-tests listener writes killing_tests.csv with each test's kill count, time and
 * blocks. The extended listener warns about tests that are both slow and wide. Files go to the
 * JUnit temp directory through a ResultOutputStrategy that opens a writer per file name. Each test
 * ends the CSV listener before starting the killing listener, whose rows also include tests that
 * killed nothing.
 */
package com.sylador.arcmutate.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.coverage.BlockLocation;
import org.pitest.coverage.CoverageResult;
import org.pitest.coverage.TestStatListener;
import org.pitest.mutationtest.ClassMutationResults;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.ListenerArguments;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationResultListener;
import org.pitest.mutationtest.MutationStatusTestPair;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.testapi.Description;
import org.pitest.util.ResultOutputStrategy;

class TestStatsTest {

    @TempDir
    Path reports;

    static class Sample {
        int twice(int a) {
            return a * 2;
        }
    }

    @Test
    void csvTestStatsWriteEachTestThenItsKills() throws Exception {
        TestStatListener tests = new CSVTestStatFactory().createTestListener(files());
        // fast takes 3 ms over 2 blocks, and slow takes 40 ms over 7 blocks.
        tests.accept(result("fast", 3, 2));
        tests.accept(result("slow", 40, 7));
        tests.end();

        MutationResultListener kills = killingTests();
        MutationDetails mutant = Mutants.find(Sample.class, "MATH").get(0);
        kills.runStart();
        kills.handleMutationResult(new ClassMutationResults(List.of(
                new MutationResult(mutant, new MutationStatusTestPair(1, DetectionStatus.KILLED, "com.x.FooTest.slow")))));
        kills.runEnd();

        // Text fields are quoted and numbers are not.
        assertEquals(List.of("class, name, ms, blocks", "\"com.x.FooTest\", \"fast\", 3, 2",
                "\"com.x.FooTest\", \"slow\", 40, 7"), Files.readAllLines(reports.resolve("tests.csv")));
        // slow, with 1 kill, comes before fast with 0 kills, and the ms and blocks columns match
        // the test stats.
        assertEquals(List.of("test, killed, ms, blocks", "\"com.x.FooTest.slow\", 1, 40, 7",
                "\"com.x.FooTest.fast\", 0, 3, 2"), Files.readAllLines(reports.resolve("killing_tests.csv")));
    }

    @Test
    void aTestNameHoldingACommaReadsBackAsOneName() throws Exception {
        TestStatListener tests = new CSVTestStatFactory().createTestListener(files());
        // The quotes keep the comma inside the name, so the row reads back as one name with 5 ms
        // and 3 blocks.
        tests.accept(result("[test-template:adds(int, int)]", 5, 3));
        tests.end();

        MutationResultListener kills = killingTests();
        kills.runStart();
        kills.runEnd();

        assertEquals(List.of("test, killed, ms, blocks", "\"com.x.FooTest.[test-template:adds(int, int)]\", 0, 5, 3"),
                Files.readAllLines(reports.resolve("killing_tests.csv")));
    }

    @Test
    void extendedStatsWarnOnlyOfTestsThatAreBothSlowAndWide() {
        // The listener gets no output strategy here, and its warnings are read back from
        // messages().
        TestStatListener stats = new ExtendedTestStatFactory().createTestListener(null);
        // 3001 ms and 201 blocks are over both limits. narrow has 9000 ms but only 200 blocks, and
        // quick has 900 blocks but only 3000 ms, so the limits are strict: more than 3000 ms and
        // more than 200 blocks.
        stats.accept(new CoverageResult(new Description("slow", "com.x.SlowTest"), 3001, true, blocks(201)));
        stats.accept(new CoverageResult(new Description("narrow", "com.x.NarrowTest"), 9000, true, blocks(200)));
        stats.accept(new CoverageResult(new Description("quick", "com.x.QuickTest"), 3000, true, blocks(900)));

        assertEquals(List.of("com.x.SlowTest may slow the analysis"), stats.messages());
    }

    private MutationResultListener killingTests() {
        // The report directory points at the temp directory, and the nulls fill listener arguments
        // this test does not use.
        ReportOptions data = new ReportOptions();
        data.setReportDir(reports.toString());
        return new KillingTestStatFactory().getListener(new Properties(),
                new ListenerArguments(files(), null, null, null, 0, false, data, List.of()));
    }

    private ResultOutputStrategy files() {
        return file -> {
            try {
                // Any IOException is wrapped as unchecked, because the lambda cannot throw a
                // checked exception.
                return Files.newBufferedWriter(reports.resolve(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        };
    }

    private static CoverageResult result(String name, int ms, int blocks) {
        return new CoverageResult(new Description(name, "com.x.FooTest"), ms, true, blocks(blocks));
    }

    private static List<BlockLocation> blocks(int count) {
        // All blocks share one location and take indices 0 to count-1, giving count distinct
        // blocks.
        Location loc = Location.location(org.pitest.classinfo.ClassName.fromString("com.x.Foo"), "m", "()V");
        return IntStream.range(0, count).mapToObj(i -> new BlockLocation(loc, i)).collect(Collectors.toList());
    }
}
