/*
 * Searches several source roots, one DirectoryLocator per root, and returns at most one file. A
 * unique match is returned directly. When the same file name exists under more than one root, the
 * package of the first class picks the path ending in that package's file path.
 */
package com.sylador.arcmutate.spring.scan;

import com.sylador.arcmutate.exclusions.analysis.DirectoryLocator;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;

public class CompoundLocator implements Locator {

	private final Collection<Locator> children;

	public CompoundLocator(Collection<Path> roots) {
		this.children = roots.stream().map(f -> new DirectoryLocator(f)).collect(Collectors.toList());
	}

	@Override
	public Optional<Path> locate(List<String> classes, String fileName) {

		List<Path> matches = this.children.stream().flatMap(c -> optionalToStream(c.locate(classes, fileName)))
				.collect(Collectors.toList());

		if (matches.isEmpty()) {
			return Optional.empty();
		}

		if (matches.size() == 1) {
			return Optional.of(matches.get(0));
		}

		// we might get here if there are same named files under different roots
		// Let's see if class name qualifier can be used to disambiguate

		ClassName pckg = ClassName.fromString(classes.get(0)).getPackage();

		// Reached only with two or more matches; if none ends with this name the result is empty,
		// and if several do, findAny returns one of them.
		String fullName = DirectoryLocator.toFileName(pckg, fileName);

		return matches.stream().filter(p -> p.toString().endsWith(fullName)).findAny();

	}

	private static <T> Stream<T> optionalToStream(Optional<T> opt) {
		if (opt.isPresent()) {
			return Stream.of(opt.get());
		}

		return Stream.empty();
	}

}
