/*
 * Turns exclusion files into one predicate over mutations. parseDirectory walks a directory tree
 * and opens each regular file whose name ends in a configured extension. It parses the lines
 * lazily, closes each file once its lines are read and joins all entries into one predicate. parse
 * and parseRaw do the same for a single stream supplied by the caller.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.mutationtest.engine.MutationDetails;

/**
 * Parse UTF-8 plain text files for exclusions in a CSV format.
 * Files whose names end in one of the configured extensions are read,
 * each line holding six comma separated fields. The last two fields are
 * the first and last line of code the exclusion applies to, where '*'
 * means no limit. Lines starting with # are ignored.
 */
public class ExclusionParser {
	public static String LEGACY_EXCLUSION_EXTENSION = ".pitest";
	public static String INCLUSION_EXTENSION = ".pitest.include";
	public static String EXCLUSION_EXTENSION = ".pitest.exclude";

	private static final int MAX_WALK_DEPTH = 3;

	private final List<String> extensions;

	public ExclusionParser(List<String> extensions) {
		this.extensions = extensions;
	}

	public Predicate<MutationDetails> parseDirectory(Path start) {
		// With depth 3, files up to three directory levels below start are visited; the try block
		// closes the walk stream.
		try (Stream<Path> paths = Files.walk(start, MAX_WALK_DEPTH)) {
			List<Exclusion> exclusions = paths
					.filter(this::extensionMatches)
					.filter(src -> Files.isRegularFile(src))
					.map(this::asInputStream)
					.flatMap(i -> parseInputStream(i).onClose(noThrowClose(i)))
					.map(TextExclusion::asExclusion)
					.collect(Collectors.toList());

			// No lines from any file gives a predicate that matches no mutation.
			if (exclusions.isEmpty()) {
				return m -> false;
			} else {
				return Or.or(exclusions);
			}

		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private boolean extensionMatches(Path path) {
		String fileName = path.getFileName().toString();
		// A suffix test on the file name, so with ".pitest" configured, a.pitest matches but
		// a.pitest.exclude does not.
		return extensions.stream().anyMatch(fileName::endsWith);
	}

	public static Predicate<MutationDetails> parse(InputStream is) {
		return Or.or(parseRaw(is)
				.map(TextExclusion::asExclusion)
				.collect(Collectors.toList()));
	}

	public static Stream<TextExclusion> parseRaw(InputStream is) {
		// The stream is read lazily and not closed here, so the caller keeps ownership of it.
		return parseInputStream(is);
	}

	private Runnable noThrowClose(InputStream in) {
		return () -> {
			try {
				in.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}

	private InputStream asInputStream(Path p) {
		try {
			return Files.newInputStream(p);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Stream<TextExclusion> parseInputStream(InputStream is) {
		BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		return r.lines().flatMap(ExclusionParser::toExclusion);
	}

	private static Stream<TextExclusion> toExclusion(String line) {
		if (line.trim().startsWith("#")) {
			return Stream.empty();
		} else {
			// String.split drops trailing empty fields, so a line ending in a comma has fewer than
			// six parts and is rejected; a blank line is rejected too.
			String[] parts = line.split(",");
			if (parts.length != 6) {
				throw new IllegalArgumentException("Invalid line " + line);
			}
			return Stream.of(new TextExclusion(
					parts[0],
					parts[1],
					parts[2],
					parts[3],
					parseIntOrElse(parts[4], 0),
					parseIntOrElse(parts[5], Integer.MAX_VALUE)
			));
		}
	}

	private static int parseIntOrElse(String s, int orElse) {
		String trimmed = s.trim();

		// e.g. " 12 " gives 12 after trimming, "*" gives the default, and "x" throws.
		if (trimmed.equals("*")) {
			return orElse;
		} else {
			try {
				return Integer.parseInt(trimmed);
			}
			catch (NumberFormatException ex) {
				throw new IllegalArgumentException("Expected " + s + " to be an integer or the '*' wildcard character.");
			}
		}
	}


}
