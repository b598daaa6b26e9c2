/*
 * Checks that the annotation line interceptor reports each annotation-removal mutant at its
 * annotation's source line, read from files under src/test/java. It also checks that FilePositions
 * skips annotations inside comments and text blocks. Expected lines come from searching the real
 * source for exact text, so they follow edits to line positions but not to that text.
 */
package com.sylador.arcmutate.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;
import com.sylador.arcmutate.spring.scan.AnnotationLineInterceptorFactory;
import com.sylador.arcmutate.spring.scan.FilePositions;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.security.access.prepost.PreAuthorize;
import org.pitest.mutationtest.engine.MutationDetails;

class AnnotationLinesTest {

    /**
     * The path is relative, so the tests expect to run from the project root.
     */
    static final Path SOURCE = Path.of("src/test/java/com/sylador/arcmutate/spring/Account.java");

    @TempDir
    Path reports;

    @Test
    void eachSpringMutantIsReportedAtItsAnnotationsLine() throws Exception {
        List<String> source = Files.readAllLines(SOURCE);
        // The key is the method name, a space and the description. toMap throws on a duplicate
        // key, so every mutant needs its own key.
        Map<String, Integer> lines = moved(Account.class, "REMOVE_VALIDATION", "REMOVE_SECURITY", "REMOVE_RESPONSE")
                .stream()
                .collect(Collectors.toMap(m -> m.getMethod() + " " + m.getDescription(), MutationDetails::getLineNumber));

        // indexOf gives a 0-based index and +1 turns it into a 1-based line. The first unindented
        // @Validated is the class annotation.
        int classLine = source.indexOf("@Validated") + 1;
        // The class-level mutant has an empty method name, hence the leading space in the key.
        assertEquals(classLine, lines.get(" Removed annotation @Validated from class"));
        assertEquals(source.indexOf("    @NotNull") + 1, lines.get("name Removed annotation @NotNull from field name"));
        assertEquals(source.indexOf("    @PreAuthorize(\"hasRole('ADMIN')\")") + 1,
                lines.get("close Removed annotation @PreAuthorize"));
        // Searches only after the class line for the indented @Validated on check, then adds the
        // sublist offset back.
        assertEquals(source.subList(classLine, source.size()).indexOf("    @Validated") + classLine + 1,
                lines.get("check Removed annotation @Validated"));
        // Both parameter annotations sit on the method's declaration line, so both mutants are
        // expected there.
        int rename = source.indexOf("    public void rename(@Valid @NotBlank String newName) {") + 1;
        assertEquals(rename, lines.get("rename Removed annotation @Valid from parameter 1"));
        assertEquals(rename, lines.get("rename Removed annotation @NotBlank from parameter 1"));
    }

    /**
     * The abstract method has no code and so no line numbers of its own; its annotations must be
     * found by the method's name.
     */
    interface Api {
        @PreAuthorize("hasRole('ADMIN')")
        String fetch(@NotNull String id);
    }

    @Test
    void aMethodWithNoCodeIsFoundByItsName() throws Exception {
        List<String> source = Files.readAllLines(Path.of("src/test/java/com/sylador/arcmutate/spring/AnnotationLinesTest.java"));
        List<Integer> lines = moved(Api.class, "REMOVE_VALIDATION", "REMOVE_SECURITY")
                .stream().map(MutationDetails::getLineNumber).sorted().collect(Collectors.toList());

        int fetch = source.indexOf("        String fetch(@NotNull String id);") + 1;
        // @PreAuthorize is expected on the line above fetch, and the @NotNull parameter on fetch's
        // own line.
        assertEquals(List.of(fetch - 1, fetch), lines);
    }

    /**
     * The class's mutants after the annotation line interceptor, as pitest builds it.
     */
    private Collection<MutationDetails> moved(Class<?> clazz, String... mutators) {
        // The params carry both the reports directory and the source root that the interceptor
        // reads from.
        return Mutants.intercept(new AnnotationLineInterceptorFactory()
                .createInterceptor(Mutants.params(reports, Path.of("src/test/java"))), clazz,
                Mutants.find(clazz, mutators));
    }

    @Test
    void annotationsInCommentsAndTextBlocksAreNotCounted() {
        FilePositions positions = FilePositions.scan(List.of(
                "/* @Size",
                "   @Size */ @Min(1)",
                "@javax.validation.constraints.Size(max = 2) // @Max",
                "String text = \"\"\"",
                "    @Max",
                "    \"\"\";",
                "@ Email String mail;",
                "/*note*/ @Past Date day;"));

        assertEquals(3, positions.nearestAnnotationForLine("Size", 8));
        assertEquals(0, positions.nearestAnnotationForLine("Size", 2));
        // @Max appears only in a line comment and in a text block, so nothing counts.
        assertEquals(0, positions.nearestAnnotationForLine("Max", 8));
        assertEquals(2, positions.nearestAnnotationForLine("Min", 8));
        assertEquals(7, positions.nearestAnnotationForIdentifier("Email", "mail"));
        assertEquals(0, positions.nearestAnnotationForIdentifier("Email", "missing"));
        assertEquals(8, positions.nearestAnnotationForLine("Past", 8));
    }
}
