/*
 * Drives the YAML history factory through two simulated pitest runs. The first run records one
 * killed and one surviving mutant. The second run reads that text back and reports which mutants
 * it can answer from history without rerunning them. Class hashes and coverage come from dynamic
 * proxies: a class listed as changed gets a different hash, and coverage ties the killed mutant to
 * KillerTest and the survivor to WitnessTest. Each history is used in pitest's order: initialize,
 * processCoverage, analyse, recordResult and then close.
 */
package com.sylador.arcmutate.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylador.arcmutate.Mutants;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassHash;
import org.pitest.classinfo.ClassIdentifier;
import org.pitest.classinfo.ClassName;
import org.pitest.classinfo.HierarchicalClassId;
import org.pitest.classpath.CodeSource;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.History;
import org.pitest.mutationtest.HistoryParams;
import org.pitest.mutationtest.MutationResult;
import org.pitest.mutationtest.MutationStatusTestPair;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.incremental.WriterFactory;

/**
 * The factory's History driven as pitest drives it, over two runs.
 */
class YamlHistoryTest {

    static final ClassName SAMPLE = ClassName.fromClass(Sample.class);
    static final ClassName KILLER = ClassName.fromString("com.x.KillerTest");
    static final ClassName WITNESS = ClassName.fromString("com.x.WitnessTest");
    /**
     * The second test changes these nested classes to show that a change is charged to the outer
     * test class.
     */
    static final ClassName KILLER_INNER = ClassName.fromString("com.x.KillerTest$Inner");
    static final ClassName WITNESS_INNER = ClassName.fromString("com.x.WitnessTest$Inner");

    static class Sample {
        int twice(int a) {
            return a * 2;
        }

        int plus(int a) {
            return a + 1;
        }
    }

    /**
     * MATH gives one mutant per sample method. The first is treated as killed and the second as
     * surviving, and the coverage proxy keys on the first one's method name, so the roles stay
     * consistent.
     */
    private final List<MutationDetails> mutants = Mutants.find(Sample.class, "MATH");
    private final MutationDetails killed = mutants.get(0);
    private final MutationDetails survived = mutants.get(1);

    @Test
    void aSecondRunReusesUnchangedResultsAndRerunsChangedOnes() {
        String written = firstRun();

        // With nothing changed, both recorded results are reused in mutant order with their
        // statuses.
        List<MutationResult> reused = secondRun(written, Set.of()).analyse(mutants);
        assertEquals(List.of(DetectionStatus.KILLED, DetectionStatus.SURVIVED),
                reused.stream().map(MutationResult::getStatus).collect(Collectors.toList()));
        // The killing test is recorded under its full name.
        assertEquals(Optional.of("com.x.KillerTest.kills"), reused.get(0).getKillingTest());

        // The covered class itself changed, so no result is reused.
        assertTrue(secondRun(written, Set.of(SAMPLE)).analyse(mutants).isEmpty());
        // A changed KillerTest forces the killed mutant it covers to rerun. The survivor, covered
        // only by the unchanged WitnessTest, is reused.
        assertEquals(List.of(survived), details(secondRun(written, Set.of(KILLER)).analyse(mutants)));
        // Likewise, a changed WitnessTest reruns the survivor and keeps the killed result.
        assertEquals(List.of(killed), details(secondRun(written, Set.of(WITNESS)).analyse(mutants)));
    }

    @Test
    void aChangedNestedTestClassCountsAsAChangeOfItsOuterClass() {
        String written = firstRun();

        // Changing only the nested class has the same effect as changing its outer test class in
        // the test above.
        assertEquals(List.of(survived), details(secondRun(written, Set.of(KILLER_INNER)).analyse(mutants)));
        assertEquals(List.of(killed), details(secondRun(written, Set.of(WITNESS_INNER)).analyse(mutants)));
    }

    private String firstRun() {
        StringWriter out = new StringWriter();
        History history = history(out, Optional.empty(), Set.of());
        // With no previous history, nothing can be answered before the mutants run.
        assertTrue(history.analyse(mutants).isEmpty());
        history.recordResult(new MutationResult(killed,
                new MutationStatusTestPair(1, DetectionStatus.KILLED, "com.x.KillerTest.kills")));
        history.recordResult(new MutationResult(survived,
                new MutationStatusTestPair(1, DetectionStatus.SURVIVED, (String) null)));
        // The history text is read from the buffer only after close.
        history.close();
        return out.toString();
    }

    private History secondRun(String previous, Set<ClassName> changed) {
        // The second run writes to a new buffer that nobody reads; only its analyse answers
        // matter.
        return history(new StringWriter(), Optional.of(previous), changed);
    }

    private History history(StringWriter out, Optional<String> previous, Set<ClassName> changed) {
        // Each create wraps the same StringWriter. The empty close leaves the buffer readable
        // after the history is closed.
        WriterFactory writer = new WriterFactory() {
            @Override
            public PrintWriter create() {
                return new PrintWriter(out);
            }

            @Override
            public void close() {
            }
        };
        // Only the code source is given in HistoryParams. The first run's text, if there is one,
        // is offered as a reader.
        History history = new YamlHistoryFactory().makeHistory(new HistoryParams(null, code(changed), null),
                writer, previous.map(StringReader::new));
        history.initialize();
        history.processCoverage(coverage());
        return history;
    }

    /**
     * The sample and two test classes with a nested class each, with another hash for the changed ones.
     */
    private static CodeSource code(Set<ClassName> changed) {
        // The proxy answers only the four methods the history calls here. Any other call throws
        // with the method's name, which shows at once when the history starts using something new.
        return (CodeSource) Proxy.newProxyInstance(CodeSource.class.getClassLoader(),
                new Class<?>[] {CodeSource.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAllClassAndTestNames":
                        return Set.of(SAMPLE, KILLER, WITNESS, KILLER_INNER, WITNESS_INNER);
                    case "getTestClassNames":
                        return Set.of(KILLER, WITNESS, KILLER_INNER, WITNESS_INNER);
                    case "fetchClassHash":
                        return Optional.of(hash((ClassName) args[0], changed));
                    case "fetchClassHashes":
                        return ((Set<?>) args[0]).stream().map(n -> hash((ClassName) n, changed))
                                .collect(Collectors.toList());
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static ClassHash hash(ClassName name, Set<ClassName> changed) {
        // A changed class gets id hash 2 instead of 1, so only the listed names differ from the
        // first run. The hierarchical part "7" and the deep hash stay the same for every class.
        HierarchicalClassId id = new HierarchicalClassId(changed.contains(name) ? 2 : 1, name, "7");
        return new ClassHash() {
            public ClassIdentifier getId() {
                return id.getId();
            }

            public ClassName getName() {
                return name;
            }

            public BigInteger getDeepHash() {
                return BigInteger.ONE;
            }

            public HierarchicalClassId getHierarchicalId() {
                return id;
            }
        };
    }

    /**
     * The killed mutant is covered by its killer, the survivor by the witness.
     */
    private CoverageDatabase coverage() {
        return (CoverageDatabase) Proxy.newProxyInstance(CoverageDatabase.class.getClassLoader(),
                new Class<?>[] {CoverageDatabase.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getTestsForBlockLocation")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    // args[0] is the block location, and its text contains the method name, so
                    // blocks of the killed mutant's method map to the killer and all others to the
                    // witness.
                    boolean isKilled = args[0].toString().contains(killed.getMethod());
                    ClassName test = isKilled ? KILLER : WITNESS;
                    String name = isKilled ? "com.x.KillerTest.kills" : "com.x.WitnessTest.covers";
                    // The killer's test name matches the one firstRun records as the killing test.
                    return List.of(new TestInfo(test.asJavaName(), name, 1, Optional.empty(), 1));
                });
    }

    private static List<MutationDetails> details(List<MutationResult> results) {
        return results.stream().map(MutationResult::getDetails).collect(Collectors.toList());
    }
}
