/*
 * Excludes tests compiled in other modules' test output directories. It takes the classpath
 * entries whose path holds the test-classes directory and treats all but the first as other
 * modules. It reads the class names in those that are existing directories and appends one glob
 * per class name to the configured excluded test classes.
 */
package com.sylador.arcmutate.classpath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.pitest.classpath.ClassPathRoot;
import org.pitest.classpath.CompoundClassPathRoot;
import org.pitest.classpath.DirectoryClassPathRoot;
import org.pitest.mutationtest.config.ConfigurationUpdater;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.plugin.Feature;
import org.pitest.plugin.FeatureSetting;
import org.pitest.util.Glob;
import org.pitest.util.Log;

public class ExcludeOtherModuleTests implements ConfigurationUpdater {

	@Override
	public void updateConfig(FeatureSetting conf, ReportOptions toModify) {
		// A null classpath counts as empty, so nothing matches and the configuration is left
		// unchanged.
		Collection<String> cpe = Optional.ofNullable(toModify.getClassPathElements())
				.orElse(new ArrayList<>());

		List<String> testDirs = cpe.stream()
				.filter(s -> s.contains(osIndependentPath("target/test-classes")))
				.skip(1).collect(Collectors.toList());

		List<ClassPathRoot> otherModules = testDirs.stream()
				.map(File::new)
				.filter(File::isDirectory)
				.map(DirectoryClassPathRoot::new)
				.collect(Collectors.toList());

		// Entries that are not existing directories give no classes but are still named in the log
		// message.
		if (!otherModules.isEmpty()) {
			Log.getLogger().info("Excluding tests from " + testDirs
					+ " for this module. This behaviour can be disabled with `-exclude_other_module_tests`");

			CompoundClassPathRoot cp = new CompoundClassPathRoot(otherModules);

			// A new list, so the existing exclusions stay and the new globs follow them.
			List<Predicate<String>> excluded = new ArrayList<>(toModify.getExcludedTestClasses());
			List<Predicate<String>> foreignTests = cp.classNames().stream()
					.map(Glob::new).collect(Collectors.toList());
			excluded.addAll(foreignTests);

			toModify.setExcludedTestClasses(excluded);
		}
	}

	@Override
	public Feature provides() {
		return Feature.named("EXCLUDE_OTHER_MODULE_TESTS")
				.withOnByDefault(true)
				.withDescription(description());
	}

	public String description() {
		return "Exclude classpath tests from other maven modules";
	}

	private String osIndependentPath(String s) {
		// On Windows this gives target\test-classes, so the substring test works with that
		// platform's separators.
		return s.replace('/', File.separatorChar);
	}
}
