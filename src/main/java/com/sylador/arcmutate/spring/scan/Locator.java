package com.sylador.arcmutate.spring.scan;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

/**
 * Returns empty when no file with that name is found.
 */
public interface Locator {
	/**
	 * Locates the file with the given name for the given list of class names.
	 */
	public Optional<Path> locate(List<String> classes, String fileName);
}
