/*
 * Base for interceptors that filter a class's mutations using rules read from that class's source.
 * begin locates the source through the locator and has the subclass parse each readable regular
 * file under the found path into text exclusions. It stores the negated OR of these exclusions as
 * the class filter; intercept applies that filter and end clears it. The filter field is state
 * shared between these calls, so begin, intercept and end must run in that order for each class.
 */
package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.Exclusion;
import com.sylador.arcmutate.exclusions.analysis.Locator;
import com.sylador.arcmutate.exclusions.analysis.Or;
import com.sylador.arcmutate.exclusions.analysis.TextExclusion;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public abstract class SourceInterceptor implements MutationInterceptor {
    private final Locator locator;
    /**
     * Null means the current class has no exclusions, and intercept then returns the mutations
     * unchanged.
     */
    private Predicate<MutationDetails> filter;

    public SourceInterceptor(Locator locator) {
        this.locator = locator;
    }

    @Override
    public InterceptorType type() {
        return InterceptorType.FILTER;
    }

    @Override
    public void begin(ClassTree clazz) {
        // Classes without a source-file attribute are skipped, which leaves the filter null.
        if (clazz.rawNode().sourceFile != null) {
            Optional<Path> maybePath = locator.locate(Collections.singletonList(clazz.name().asJavaName()), clazz.rawNode().sourceFile);
            // If the locator finds no path, or the files yield no exclusions, excludes is empty
            // and no filter is set.
            List<Exclusion> excludes = maybePath
                    .map(path -> analyse(path)
                            .stream()
                            .map(TextExclusion::asExclusion)
                            .collect(Collectors.toList()))
                    .orElse(Collections.emptyList());

            if (!excludes.isEmpty()) {
                // The OR is negated so that a mutation matched by any exclusion is filtered out.
                filter = Or.or(excludes).negate();
            }

        }
    }

    @Override
    public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater m) {
        if (filter == null) {
            return mutations;
        }
        else {
            return mutations.stream().filter(filter).collect(Collectors.toList());
        }
    }

    @Override
    public void end() {
        // Clearing the filter stops one class's filter from applying to the next, whose begin may
        // set none.
        filter = null;
    }

    private List<TextExclusion> analyse(Path root) {
        // The search goes at most 100 directory levels below the root and keeps only regular
        // files; try-with-resources closes the stream, and an IOException is rethrown unchecked.
        try (Stream<Path> sources = Files.find(root, 100, (p, a) -> a.isRegularFile())) {
            return sources
                    .filter(Files::isReadable)
                    .flatMap(this::parse)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected abstract Stream<TextExclusion> parse(Path path);

}
