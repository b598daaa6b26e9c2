/*
 * Maps a list of class names and a file name to a file path, or empty.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public interface Locator {

  Optional<Path> locate(List<String> classes, String fileName);

}
