/*
 * Runs pitest's History lifecycle on top of a YAML parser. initialize loads the earlier run,
 * processCoverage stores coverage and the test class names, analyse returns the earlier results
 * that can be reused, recordResult collects this run's results, and close writes the class path
 * and those results. A result is reused only when the mutant's class id is unchanged and,
 * depending on its status, its killing test class or its whole set of covering test classes is
 * unchanged as well. If processCoverage has not been called first, covering sets come out empty,
 * so surviving or uncovered mutants are reused only where no test class covered them before.
 */
package com.sylador.arcmutate.history;

import com.sylador.arcmutate.history.yaml.Parser;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassHash;
import org.pitest.classinfo.ClassName;
import org.pitest.classinfo.HierarchicalClassId;
import org.pitest.classpath.CodeSource;
import org.pitest.coverage.BlockLocation;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.History;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationStatusTestPair;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.incremental.WriterFactory;

/**
 * Reuses a mutant's earlier result while its class, and the test classes its result rests on, are
 * unchanged since the history was written; pitest runs every other mutant. Each run writes the class
 * path and its own results for the next.
 */
class YamlHistory implements History {

  private final CodeSource           code;
  private final WriterFactory        output;
  /**
   * When this is absent there is no earlier history, so previous stays empty and nothing is
   * reused.
   */
  private final Optional<Reader>     input;
  private final Parser               parser  = new Parser();
  /**
   * Synchronized so that concurrent recordResult calls do not interleave their additions; close
   * holds the same lock while it iterates the list.
   */
  private final List<EnrichedResult> results = Collections.synchronizedList(new ArrayList<>());
  /**
   * initialize replaces this when input is present; until then every lookup misses.
   */
  private HistoryData                previous = HistoryData.empty();
  /**
   * Null until processCoverage runs; coveringTests treats null as no coverage at all.
   */
  private CoverageDatabase           coverage;
  /**
   * All test class names from the code source. unchangedWithNested uses them to find nested test
   * classes that are new in this run.
   */
  private Set<ClassName>             testClasses = Set.of();
  /**
   * Holds the unchangedWithNested answer for each test class, computed on first request and kept
   * for the rest of the run.
   */
  private final Map<ClassName, Boolean> testsUnchanged = new ConcurrentHashMap<>();

  YamlHistory(final CodeSource code, final WriterFactory output, final Optional<Reader> input) {
    this.code = code;
    this.output = output;
    this.input = input;
  }

  @Override
  public void initialize() {
    this.input.ifPresent(r -> this.previous = this.parser.parseYaml(new BufferedReader(r)));
  }

  @Override
  public void processCoverage(final CoverageDatabase coverage) {
    this.coverage = coverage;
    this.testClasses = this.code.getTestClassNames();
  }

  @Override
  public List<MutationResult> analyse(final List<MutationDetails> mutations) {
    // Each mutant yields zero or one result through reuse; mutants left out of the returned list
    // are the ones still to be run.
    return mutations.stream()
                    .flatMap(this::reuse)
                    .collect(Collectors.toList());
  }

  private Stream<MutationResult> reuse(final MutationDetails mutant) {
    final HistoricResult old = this.previous.previousResults()
                                            .get(mutant.getId());
    // Reuse is ruled out at once when there is no earlier result, or when the class's hierarchical
    // id differs from the stored one or can no longer be found.
    if (old == null || !unchanged(mutant.getClassName())) {
      return Stream.empty();
    }
    final boolean reusable;
    // A kill is reused only if its killing test class was recorded and neither that class nor any
    // class nested in it has changed. A kill with no recorded class is run again.
    if (old.getStatus() == DetectionStatus.KILLED) {
      reusable = old.getKillingTestClass()
                    .filter(this::unchangedWithNested)
                    .isPresent();
    } else if (old.getStatus() == DetectionStatus.SURVIVED || old.getStatus() == DetectionStatus.NO_COVERAGE) {
      // For survivors and uncovered mutants, the earlier covering test classes must equal this
      // run's as a set, and each of them must be unchanged. For example, {ATest} before and
      // {ATest, BTest} now are different sets, so the mutant is run again. When both sets are
      // empty, allMatch is true and the result is reused.
      final Set<ClassName> before = new HashSet<>(this.previous.previousTestForMutant()
                                                               .getOrDefault(mutant.getId(), List.of()));
      reusable = before.equals(coveringTestClasses(mutant)) && before.stream()
                                                                     .allMatch(this::unchangedWithNested);
    } else {
      // Every other status is run again.
      reusable = false;
    }
    if (!reusable) {
      return Stream.empty();
    }
    // A survivor has no killing test, which gives an empty list.
    final List<String> killing = old.getKillingTest()
                                    .map(List::of)
                                    .orElse(List.of());
    // The tests-run count is 0 because no test ran for a reused result, and no succeeding tests
    // are listed.
    return Stream.of(new MutationResult(mutant, new MutationStatusTestPair(0, old.getStatus(), killing, List.of())));
  }

  private boolean unchanged(final ClassName clazz) {
    final HierarchicalClassId before = this.previous.previousClassPath()
                                                    .get(clazz);
    // A class missing from the old class path, or one whose hash can no longer be fetched, counts
    // as changed.
    return before != null && this.code.fetchClassHash(clazz)
                                      .map(ClassHash::getHierarchicalId)
                                      .filter(before::equals)
                                      .isPresent();
  }

  /**
   * A test class, and every class nested in it before or now, is unchanged; worked out once a test
   * class, as many mutants share it.
   */
  private boolean unchangedWithNested(final ClassName test) {
    // computeIfAbsent keeps each answer for the run and the map is never cleared, so each test
    // class is checked at most once.
    return this.testsUnchanged.computeIfAbsent(test, t -> {
      // Nested classes are found by name prefix: for com.x.ATest the prefix is com.x.ATest$, which
      // matches com.x.ATest$Inner but not com.x.ATestHelper.
      final String nested = t.asJavaName() + "$";
      // Names come from both the old class path and this run's test classes. A nested class that
      // was removed has no current hash, and one that was added has no old id; either way the
      // check fails and the test class counts as changed.
      return unchanged(t) && Stream.concat(this.previous.previousClassPath()
                                                        .keySet()
                                                        .stream(),
                                           this.testClasses.stream())
                                   .filter(c -> c.asJavaName()
                                                 .startsWith(nested))
                                   .allMatch(this::unchanged);
    });
  }

  private Set<ClassName> coveringTestClasses(final MutationDetails mutant) {
    // Reduces the covering tests to the distinct classes that define them, so they can be compared
    // with the earlier set.
    return coveringTests(mutant).map(TestInfo.toDefiningClassName())
                                .collect(Collectors.toSet());
  }

  private Stream<TestInfo> coveringTests(final MutationDetails mutant) {
    // Before processCoverage there is no coverage database, so no test counts as covering.
    if (this.coverage == null) {
      return Stream.empty();
    }
    // Looks up the tests for each block of the mutant at its location; distinct drops a test that
    // appears in more than one block.
    return mutant.getBlocks()
                 .stream()
                 .flatMap(b -> this.coverage.getTestsForBlockLocation(new BlockLocation(mutant.getId()
                                                                                              .getLocation(),
                                                                                        b))
                                            .stream())
                 .distinct();
  }

  @Override
  public void recordResult(final MutationResult result) {
    final MutationDetails mutant = result.getDetails();
    // Collected into a list because it is walked twice: once to find the killing class and once to
    // find the covering classes.
    final List<TestInfo> tests = coveringTests(mutant).collect(Collectors.toList());
    final Optional<String> killingTest = result.getKillingTest();
    // The killing test's class is taken from the covering test with the same name. If no covering
    // test matches, null is stored, and the next run cannot reuse this kill.
    final ClassName killingTestClass = killingTest.flatMap(k -> tests.stream()
                                                                     .filter(t -> t.getName()
                                                                                   .equals(k))
                                                                     .map(TestInfo.toDefiningClassName())
                                                                     .findFirst())
                                                  .orElse(null);
    // The names are de-duplicated and sorted, so the same coverage always produces the same
    // written list.
    final List<String> covering = tests.stream()
                                       .map(TestInfo.toDefiningClassName())
                                       .map(ClassName::asJavaName)
                                       .distinct()
                                       .sorted()
                                       .collect(Collectors.toList());
    this.results.add(new EnrichedResult(mutant.getId(),
                                        mutant.getFilename(),
                                        mutant.getLineNumber(),
                                        new HistoricResult(result.getStatus(),
                                                           killingTestClass,
                                                           killingTest.orElse(null)),
                                        covering));
  }

  @Override
  public void close() {
    // The writer comes from the factory and is released through output.close once it has been
    // flushed.
    final PrintWriter out = this.output.create();
    final Set<ClassName> names = this.code.getAllClassAndTestNames();
    // Every class and test class is written in class-name order with its hierarchical id, which
    // the next run compares against in unchanged.
    final List<HierarchicalClassId> classPath = this.code.fetchClassHashes(names)
                                                         .stream()
                                                         .map(ClassHash::getHierarchicalId)
                                                         .sorted(Comparator.comparing(h -> h.getName()
                                                                                            .asJavaName()))
                                                         .collect(Collectors.toList());
    this.parser.recordClassPath(out, classPath);
    // Iterating a synchronized list requires holding its lock, so a late recordResult cannot
    // change the list while it is being written.
    synchronized (this.results) {
      this.parser.recordResults(out, this.results);
    }
    out.flush();
    this.output.close();
  }

}
