package com.sylador.arcmutate.exclusions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sylador.arcmutate.Mutants;
import com.sylador.arcmutate.exclusions.analysis.ExclusionParser;
import com.sylador.arcmutate.exclusions.plugin.ExclusionsFactory;
import com.sylador.arcmutate.exclusions.plugin.InclusionsFactory;
import com.sylador.arcmutate.exclusions.plugin.ScanningExclusionsFactory;
import com.sylador.arcmutate.exclusions.plugin.annotation.ExcludeGeneratedAnnotationsFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Exercises the exclusion and inclusion features on a sample with exactly one MATH mutant per
 * method. It covers a source-comment scan, the generated-annotation filter, the line-based
 * exclusion format, list files found beside the reports, and the licence check when an interceptor
 * begins. The exclusion lines tested have six comma-separated fields: file, class, method,
 * mutator, then the first and last line of an inclusive range. A field can be * or a glob, and
 * lines starting with # are comments.
 */
class ExclusionsTest {

    /**
     * This path is relative to the working directory, so the scan finds this file's source only
     * when the tests run from the module root.
     */
    static final Path TEST_SOURCES = Path.of("src/test/java");

    @TempDir
    Path reports;

    static class Sample {
        int kept(int a) {
            return a + 1;
        }

        int skipped(int a) {
            // The marker is on the same line as the multiplication, so the scan drops exactly that
            // line's mutant.
            return a * 2; // NOPITEST
        }
    }

    @Test
    void nopitestCommentDropsMutantsOnItsLine() {
        MutationInterceptor scan = new ScanningExclusionsFactory()
                .createInterceptor(Mutants.params(reports, TEST_SOURCES));
        List<MutationDetails> mutants = Mutants.find(Sample.class, "MATH");
        // Two mutants, one per method, means a result of just "kept" proves the marked line's
        // mutant was removed.
        assertEquals(2, mutants.size());

        assertEquals(List.of("kept"), methods(Mutants.intercept(scan, Sample.class, mutants)));
    }

    @Test
    void generatedClassesLoseAllMutantsOthersKeepThem() {
        MutationInterceptor generated = new ExcludeGeneratedAnnotationsFactory()
                .createInterceptor(Mutants.params(reports, TEST_SOURCES));

        // GeneratedSample carries @Generated, so all its mutants go. Sample lacks it and keeps
        // both of its mutants.
        assertTrue(Mutants.intercept(generated, GeneratedSample.class,
                Mutants.find(GeneratedSample.class, "MATH")).isEmpty());
        assertEquals(2, Mutants.intercept(generated, Sample.class, Mutants.find(Sample.class, "MATH")).size());
    }

    @Test
    void exclusionLinesMatchByGlobsAndInclusiveLineRange() {
        MutationDetails skipped = Mutants.find(Sample.class, "MATH").stream()
                .filter(m -> m.getMethod().equals("skipped")).findFirst().get();
        // The line is taken from the mutant itself, so the assertions still hold if the sample
        // moves within the file.
        int line = skipped.getLineNumber();

        // Lower and upper bound are both the mutant's line, so it matches only because the range
        // is inclusive. The class glob includes the $ of the nested class.
        assertTrue(parse("# a comment\n*,*.ExclusionsTest$Sample,skip*,*," + line + "," + line).test(skipped));
        // Spaces around a field are trimmed. The mutator glob *MathMutator matches the operator
        // that made the mutant.
        assertTrue(parse(" ExclusionsTest.java ,*,*,*MathMutator,*,*").test(skipped));
        assertFalse(parse("*,*,kept,*,*,*").test(skipped));
        // A lower bound one past the mutant's line excludes it, while * leaves the upper bound
        // open.
        assertFalse(parse("*,*,*,*," + (line + 1) + ",*").test(skipped));
    }

    @Test
    void malformedExclusionLinesAreRejected() {
        // Five fields, an empty sixth field and a non-numeric line number are each rejected.
        assertThrows(IllegalArgumentException.class, () -> parse("*,*,*,*,*"));
        assertThrows(IllegalArgumentException.class, () -> parse("*,*,*,*,1,"));
        assertThrows(IllegalArgumentException.class, () -> parse("*,*,*,*,one,*"));
    }

    @Test
    void listFilesBesideTheReportsAreReadByExtension() throws Exception {
        // The list files are picked up by their .pitest.exclude and .pitest.include extensions in
        // the report directory. The exclude file names kept and the include file names skipped.
        Files.writeString(reports.resolve("a.pitest.exclude"), "*,*,kept,*,*,*\n");
        Files.writeString(reports.resolve("b.pitest.include"), "*,*,skipped,*,*,*\n");
        List<MutationDetails> mutants = Mutants.find(Sample.class, "MATH");

        Predicate<MutationDetails> excluded = new ExclusionsFactory().parseFiles(Mutants.params(reports));
        Predicate<MutationDetails> included = new InclusionsFactory().parseFiles(Mutants.params(reports));

        assertEquals(List.of("kept"), methods(mutants.stream().filter(excluded).collect(Collectors.toList())));
        assertEquals(List.of("skipped"), methods(mutants.stream().filter(included).collect(Collectors.toList())));
    }

    @Test
    void exclusionAndInclusionStopAtTheFirstClassWithoutALicence() {
        // No licence file is placed beside the temporary reports, so begin on the first class is
        // expected to throw for both factories.
        ClassTree sample = ClassTree.fromBytes(Mutants.SOURCE.getBytes(Sample.class.getName()).get());
        for (MutationInterceptor unlicensed : List.of(
                new ExclusionsFactory().createInterceptor(Mutants.params(reports)),
                new InclusionsFactory().createInterceptor(Mutants.params(reports)))) {
            assertThrows(IllegalStateException.class, () -> unlicensed.begin(sample));
        }
    }

    private static Predicate<MutationDetails> parse(String text) {
        // The text is given to the parser as UTF-8 bytes.
        return ExclusionParser.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static List<String> methods(java.util.Collection<MutationDetails> mutants) {
        return mutants.stream().map(MutationDetails::getMethod).collect(Collectors.toList());
    }
}
