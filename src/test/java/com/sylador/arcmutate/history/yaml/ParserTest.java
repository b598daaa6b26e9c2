package com.sylador.arcmutate.history.yaml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.history.EnrichedResult;
import com.sylador.arcmutate.history.HistoricResult;
import com.sylador.arcmutate.history.HistoryData;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.pitest.classinfo.ClassName;
import org.pitest.classinfo.HierarchicalClassId;
import org.pitest.mutationtest.DetectionStatus;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationIdentifier;

/**
 * Round-trips history data through the YAML parser. It writes a class-path section and a results
 * section to one writer, parses the text back, and checks the rebuilt maps. The first test shows
 * that ids, statuses, killing tests and covering test classes survive the trip. The second shows
 * that a repeated mutant id keeps a single result while the covering test classes of both records
 * are joined in order.
 */
class ParserTest {

    private static final ClassName FOO = ClassName.fromString("com.x.Foo");
    private static final ClassName FOO_TEST = ClassName.fromString("com.x.FooTest");
    private final Parser parser = new Parser();

    @Test
    void aWrittenHistoryReadsBackToTheSameData() {
        MutationIdentifier killed = id("run", 3);
        MutationIdentifier survived = id("stop", 7);
        // A large positive hash and a negative one show that signed long values come back
        // unchanged.
        HierarchicalClassId fooId = new HierarchicalClassId(42L, FOO, "1234");
        HierarchicalClassId testId = new HierarchicalClassId(-5L, FOO_TEST, "99");

        HistoryData data = roundTrip(List.of(fooId, testId), List.of(
                new EnrichedResult(killed, "Foo.java", 10,
                        new HistoricResult(DetectionStatus.KILLED, FOO_TEST, "com.x.FooTest.runs"), List.of("com.x.FooTest")),
                new EnrichedResult(survived, "Foo.java", 12,
                        new HistoricResult(DetectionStatus.SURVIVED, null, null), List.of())));

        assertEquals(Map.of(FOO, fooId, FOO_TEST, testId), data.previousClassPath());
        HistoricResult k = data.previousResults().get(killed);
        assertEquals(DetectionStatus.KILLED, k.getStatus());
        assertEquals(Optional.of(FOO_TEST), k.getKillingTestClass());
        assertEquals(Optional.of("com.x.FooTest.runs"), k.getKillingTest());
        assertEquals(DetectionStatus.SURVIVED, data.previousResults().get(survived).getStatus());
        assertEquals(Optional.empty(), data.previousResults().get(survived).getKillingTest());
        // The survivor keeps an empty list of covering tests instead of being left out of the map.
        assertEquals(Map.of(killed, List.of(FOO_TEST), survived, List.of()), data.previousTestForMutant());
    }

    @Test
    void duplicateMutantsMergeTheirCoveringTestClasses() {
        MutationIdentifier id = id("run", 3);
        HistoryData data = roundTrip(List.of(), List.of(
                new EnrichedResult(id, "Foo.java", 10,
                        new HistoricResult(DetectionStatus.SURVIVED, null, null), List.of("com.x.FooTest")),
                new EnrichedResult(id, "Foo.java", 11,
                        new HistoricResult(DetectionStatus.SURVIVED, null, null), List.of("com.x.BarTest"))));

        // The second record with the same id does not add another result, even though its line
        // number differs.
        assertEquals(1, data.previousResults().size());
        // Covering test classes are merged in file order, so FooTest comes before BarTest.
        assertEquals(List.of(FOO_TEST, ClassName.fromString("com.x.BarTest")), data.previousTestForMutant().get(id));
    }

    private HistoryData roundTrip(List<HierarchicalClassId> classPath, List<EnrichedResult> results) {
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        parser.recordClassPath(out, classPath);
        parser.recordResults(out, results);
        // Flushed before the text is taken, so everything printed is in the string that is parsed.
        out.flush();
        return parser.parseYaml(new BufferedReader(new StringReader(text.toString())));
    }

    private static MutationIdentifier id(String method, int index) {
        // Mutant ids differ only by method and index; the descriptor and mutator are fixed.
        return new MutationIdentifier(Location.location(FOO, method, "()V"), index, "org.pitest.MathMutator");
    }
}
