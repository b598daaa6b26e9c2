package com.sylador.pitest.extended.licence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Finds the licence file in a project's base directory, else in the working directory or the
 * nearest of its parents that holds one.
 */
public class LicencePathFinder {

	public static final String LICENCE_FILE = "arcmutate-licence.txt";

	private final Path workingDir;

	public LicencePathFinder(Path workingDir) {
		this.workingDir = workingDir;
	}

	public Optional<Path> find(Path projectBase) {
		if (projectBase != null && Files.isRegularFile(projectBase.resolve(LICENCE_FILE))) {
			return Optional.of(projectBase.resolve(LICENCE_FILE));
		}
		for (Path dir = workingDir.toAbsolutePath(); dir != null; dir = dir.getParent()) {
			if (Files.isRegularFile(dir.resolve(LICENCE_FILE))) {
				return Optional.of(dir.resolve(LICENCE_FILE));
			}
		}
		return Optional.empty();
	}
}
