/*
 * Scans Java source text line by line to record where annotations and identifiers appear. Tokens
 * come from a SimpleScanner that skips comments and strings. Each identifier keeps its first line,
 * and each annotation, by simple name, keeps every line it occurs on. Queries then find the last
 * annotation line at or before a given line.
 */
package com.sylador.arcmutate.spring.scan;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilePositions {
	
	private final Map<String, List<Integer>> annotations;
	private final Map<String,Integer> identifiers;
	
	public FilePositions(Map<String,List<Integer>> annotations, Map<String,Integer> identifiers) {
		this.annotations = annotations;
		this.identifiers = identifiers;
	}

	public static FilePositions scan(Path path) {
		try (Stream<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8).stream()) {
			return scan(lines.collect(Collectors.toList()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public static FilePositions scan(List<String> lines) {
		Map<String,List<Integer>> annotations = new HashMap<>();
		Map<String,Integer> identifiers = new HashMap<>();
		
		// Splitting on '(' as well as whitespace makes "@GetMapping("/x")" yield "@GetMapping" as
		// its own token, while the quoted argument is dropped by the scanner.
		SimpleScanner scan = new SimpleScanner("\\s|\\(");
		
		for(int line = 0; line != lines.size(); line++) {
			String currentLine = lines.get(line);
			
			List<String> parts = scan.scan(currentLine);

			// Stored line numbers are one-based, so the 0 returned by the queries below never
			// matches a real line.
			int recordedLine = line + 1;
			
			for(String identifier : parts) {
				String cleaned = cleanIdentifier(identifier);
				if (!cleaned.isEmpty()) {
					// record the line of the first occurrence only
					identifiers.computeIfAbsent(cleaned, k -> recordedLine);
				}

			}

			List<String> annotation = scanAnnotations(parts);
			for(String name : annotation) {
				List<Integer> recorded = annotations.getOrDefault(name, new ArrayList<>());
				recorded.add(recordedLine);
				annotations.put(name, recorded);
			}
			
		}
		
		return new FilePositions(annotations, identifiers);
	}

	private static String cleanIdentifier(String identifier) {
		
		return identifier.replace(";", "");
	}
	
	private static List<String> scanAnnotations(List<String> parts) {
		
		boolean takeNext = false;
		
		List<String> annotations = new ArrayList<>();
		
		for(String each : parts) {
			if (takeNext) {
				// An annotation written as "@ Foo" splits into "@" and "Foo", so the token after a
				// lone "@" is taken as the name.
				annotations.add(unqualifyAnnotation(each));
				takeNext = false;
			}
			
			if (each.contains("@")) {
				// we arrive in the form "@Autowire" or just "@"
				takeNext = each.equals("@");
				if (! takeNext) {
					annotations.add(unqualifyAnnotation(each.replace("@", "")));
				}
			}
		}

		return annotations;
	}
	
	public int nearestAnnotationForIdentifier(String annotation, String field) {
		int firstOccurrence = identifiers.getOrDefault(field, 0);
		return nearestAnnotationForLine(annotation, firstOccurrence);
	}
	
	public int nearestAnnotationForLine(String annotation, int line) {
		List<Integer> lines = annotations.getOrDefault(annotation, Collections.emptyList());

		return lines.stream().filter(l -> l <= line).max(Integer::compare).orElse(0);
	}
	
	private static String unqualifyAnnotation(String annotation) {
		// lastIndexOf gives -1 without a dot, so start is 0; "org.x.Autowired" becomes
		// "Autowired".
		int start = Math.max(annotation.lastIndexOf('.') + 1, 0);
		return annotation.substring(start);
	}
}
