/*
 * Marks a class for exclusion when its source carries a Generated annotation before the type
 * declaration, using a fresh AnnotationParser for each file. A match yields a single location-free
 * exclusion.
 */
package com.sylador.arcmutate.exclusions.plugin.annotation;

import com.sylador.arcmutate.exclusions.analysis.Locator;
import com.sylador.arcmutate.exclusions.analysis.TextExclusion;
import com.sylador.arcmutate.exclusions.plugin.SourceInterceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class SourceAnnotationInterceptor extends SourceInterceptor {

    public SourceAnnotationInterceptor(Locator locator) {
        super(locator);
    }

    @Override
    protected Stream<TextExclusion> parse(Path path) {
        AnnotationParser p = new AnnotationParser();
        try (BufferedReader r = Files.newBufferedReader(path)) {
            if (p.parse(r)) {
                // This single exclusion makes the base class's list non-empty, so a filter is
                // installed for this class.
                return Stream.of(TextExclusion.emptyLocation());
            }
        }
        catch (IOException e) {
            // Read failures are rethrown unchecked, because parse cannot declare IOException.
            throw new RuntimeException(e);
        }
        return Stream.empty();
    }
}
