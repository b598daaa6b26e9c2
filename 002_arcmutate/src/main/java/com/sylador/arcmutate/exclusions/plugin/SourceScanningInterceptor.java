package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.Exclusion;
import com.sylador.arcmutate.exclusions.analysis.Locator;
import com.sylador.arcmutate.exclusions.analysis.Or;
import com.sylador.arcmutate.exclusions.analysis.TextExclusion;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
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

/**
 * The filter is state built in begin for one class and cleared in end, so begin, intercept and end
 * must run in that order.
 */
public class SourceScanningInterceptor implements MutationInterceptor {

	private final Locator locator;
	private Predicate<MutationDetails> filter;

	public SourceScanningInterceptor(Locator locator) {
		this.locator = locator;
	}

	@Override
	public InterceptorType type() {
		return InterceptorType.FILTER;
	}

	@Override
	public void begin(ClassTree clazz) {
		// Classes compiled without source-file information keep all their mutations.
		if (clazz.rawNode().sourceFile == null) {
			return;
		}

		Optional<Path> maybePath = locator.locate(Arrays.asList(clazz.name().asJavaName()), clazz.rawNode().sourceFile);

		List<Exclusion> excludes = maybePath.map(path -> analyse(path).stream()
				.map(TextExclusion::asExclusion)
				.collect(Collectors.toList()))
				.orElse(Collections.emptyList());

		// With no marked lines the filter stays null and intercept returns the mutations
		// unchanged.
		if (!excludes.isEmpty()) {
			filter = Or.or(excludes).negate();
		} 
	}

	@Override
	public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater mutater) {
		if (filter == null) {
			return mutations;
		}
		return mutations.stream().filter(filter).collect(Collectors.toList());
	}

	@Override
	public void end() {
		// Reset so one class's exclusions never carry over to the next class.
		filter = null;
	}

	private List<TextExclusion> analyse(Path root) {
		
		// Walks up to 100 levels below the located path and parses every readable regular file; a
		// new parser per file restarts line numbering at 1.
		try (Stream<Path> sources = Files.find(root, 100, (p, attributes) -> attributes.isRegularFile())) {
			return sources
					.filter(Files::isReadable)
					.flatMap(p -> new SourceParser().parse(p).stream())
					.collect(Collectors.toList());
			
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
