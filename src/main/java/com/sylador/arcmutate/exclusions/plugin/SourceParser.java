/*
 * Reads a source file line by line and yields one single-line exclusion for each line that holds a
 * // comment followed by NO, at most one whitespace character, then PITEST. Line numbers are
 * 1-based and come from a counter kept on the instance.
 */
package com.sylador.arcmutate.exclusions.plugin;

import com.sylador.arcmutate.exclusions.analysis.TextExclusion;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Basic parser for the Exclusion syntax
 */
class SourceParser {

	/**
	 * Counts lines seen across all calls and is never reset, so numbering carries on from wherever
	 * the previous call stopped.
	 */
	private int linePos = 0;

	List<TextExclusion> parse(Path p) {

		try (Stream<TextExclusion> lines = Files.readAllLines(p, StandardCharsets.UTF_8).stream().flatMap(line -> parse(line))) {
			return lines.collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

	}

	Stream<TextExclusion> parse(String line) {
		
		Set<Integer> excludes = new HashSet<>();
		
		if (line.matches(".*//\\s*NO\\s?PITEST.*")) {
			excludes.add(linePos + 1);
		}
		
		linePos++;

		return excludes.stream().map(i -> TextExclusion.emptyLocation()
				.withLine(i, i));
	}

}
