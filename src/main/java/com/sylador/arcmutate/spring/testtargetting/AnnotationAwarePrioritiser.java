/*
 * Chooses which tests run against a mutant. When the mutant's mutator maps to an annotation that
 * asks for coverage rewriting, or the annotation exists and the mutant's encoded position forces
 * it, tests are found through coverage of constructors. Those constructors belong to the mutated
 * class, or to it and all its subclasses for an inherited class-level annotation. Every other
 * mutant is handed to pitest's default coverage-based prioritiser. Class bytes come from the code
 * source, and the inheritance graph is built beforehand and passed in.
 */
package com.sylador.arcmutate.spring.testtargetting;

import com.sylador.arcmutate.spring.MutableAnnotation;
import com.sylador.arcmutate.spring.mutators.IdEncoder;
import com.sylador.arcmutate.spring.mutators.Position;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.classinfo.ClassName;
import org.pitest.classpath.CodeSource;
import org.pitest.coverage.BlockLocation;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.build.DefaultTestPrioritiser;
import org.pitest.mutationtest.build.TestPrioritiser;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.MutationIdentifier;

public class AnnotationAwarePrioritiser implements TestPrioritiser {

    private final CodeSource code;
    private final CoverageDatabase coverage;
    /**
     * Handles every mutant that needs no coverage rewrite, reading the same coverage database as
     * the constructor lookup.
     */
    private final DefaultTestPrioritiser defaultRoute;
    private final ClassHierarchies hierarchy;

    public AnnotationAwarePrioritiser(CodeSource code, CoverageDatabase coverage,
        ClassHierarchies hierarchy) {
        this.code = code;
        this.coverage = coverage;
        this.defaultRoute = new DefaultTestPrioritiser(coverage);
        this.hierarchy = hierarchy;
    }

    @Override
    public List<TestInfo> assignTests(MutationDetails mutation) {
        Position position = IdEncoder.parsePosition(mutation.getId());

        // coverage is rewritten to the constructor tests when the annotation or the position asks for it
        boolean requiresCoverageRewrite = MutableAnnotation
            .fromMutator(mutation.getId().getMutator())
            .map(an -> an.rewriteCoverage() || position.isForceCoverageRewrite())
            .orElse(false);

        // A mutator with no matching annotation never rewrites coverage, even when its position
        // would force it.
        if (requiresCoverageRewrite) {
            // Tests found for several classes are merged with repeats dropped, then ordered
            // fastest first, so times 40, 10 and 25 come out as 10, 25, 40.
            List<ClassName> classes = findAffectedClasses(mutation.getId());
            return classes.stream()
                .flatMap(this::findConstructorTests)
                .distinct()
                .sorted(new TimingOnlyComparator())
                .collect(Collectors.toList());
        } else {
            return defaultRoute.assignTests(mutation);
        }
    }

    private List<ClassName> findAffectedClasses(MutationIdentifier id) {
        Position position = IdEncoder.parsePosition(id);
        Inherit inherit = MutableAnnotation
            .fromMutator(id.getMutator())
            .map(MutableAnnotation::inherit)
            .orElse(Inherit.NO_INHERIT);
        // Only a class-level position with an inheriting annotation widens the search, so an
        // interface Foo implemented by A and B yields Foo, A, B. Any other case keeps just the
        // mutated class.
        if (position == Position.CLASS && inherit == Inherit.INHERIT) {
            return this.hierarchy.children(id.getClassName());
        } else {
            return Collections.singletonList(id.getClassName());
        }
    }

    private Stream<TestInfo> findConstructorTests(ClassName clazz) {
        Optional<byte[]> bytes = code.fetchClassBytes(clazz);

        Optional<ClassTree> maybeTree = bytes
            .map(b -> ClassTree.fromBytes(b));

        // A class whose bytes can't be fetched adds no tests rather than failing the lookup.
        if (maybeTree.isEmpty()) {
            return Stream.empty();
        }

        ClassTree tree = maybeTree.get();
        // Constructors are the methods named <init>, and a test counts if it covers block 0, the
        // first block, of any constructor. An interface, or a class whose constructors no test
        // covers, therefore contributes nothing.
        return tree.methods().stream()
            .filter(m -> m.rawNode().name.equals("<init>"))
            .map(MethodTree::asLocation)
            .flatMap(l -> this.coverage.getTestsForBlockLocation(new BlockLocation(l, 0)).stream());
    }

}
