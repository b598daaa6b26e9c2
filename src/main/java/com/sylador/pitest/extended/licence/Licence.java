/*
 * Works out which packages a licence unlocks. findAndCheckLicence locates the licence file and
 * loads it as properties. It then checks the expiry date against the given clock and the product
 * list against the requested product, and returns a Licence holding the package list. Each failed
 * step logs a warning and returns a Licence with no packages instead of throwing, so callers see a
 * refusal as an empty list.
 */
package com.sylador.pitest.extended.licence;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.pitest.util.Log;

/**
 * A checked licence: the package globs it covers. A licence that fails a check covers no
 * packages.
 */
public final class Licence {

	private final Collection<String> packages;

	private Licence(Collection<String> packages) {
		this.packages = packages;
	}

	public Collection<String> packages() {
		return packages;
	}

	/**
	 * Reads the copy refresh-licence places beside the reports, else the file the finder finds. The
	 * file holds key=value lines: expires (last valid day), products and packages (comma lists).
	 */
	public static Licence findAndCheckLicence(Clock clock, Path reportDir, Path projectBase,
			LicencePathFinder finder, String product) {
		// The copy in the report directory comes first. The finder is asked only when no regular
		// file exists there.
		Path copied = reportDir.resolve("arcmutate-licences").resolve(LicencePathFinder.LICENCE_FILE);
		Optional<Path> file = Files.isRegularFile(copied) ? Optional.of(copied) : finder.find(projectBase);
		if (file.isEmpty()) {
			return refuse("No licence file " + LicencePathFinder.LICENCE_FILE + " found");
		}

		Properties props = new Properties();
		try (Reader r = Files.newBufferedReader(file.get(), StandardCharsets.UTF_8)) {
			props.load(r);
		} catch (IOException | IllegalArgumentException e) {
			return refuse("Could not read licence " + file.get());
		}

		LocalDate expires;
		try {
			// A missing key gives the empty string, which fails to parse and is refused like a
			// malformed date. LocalDate.parse expects ISO form, year-month-day.
			expires = LocalDate.parse(props.getProperty("expires", "").trim());
		} catch (DateTimeParseException e) {
			return refuse("Licence " + file.get() + " has no valid expiry date");
		}
		// isAfter leaves the expiry day itself valid, and refusal starts the day after. Reading
		// the date from the clock lets callers fix today.
		if (LocalDate.now(clock).isAfter(expires)) {
			return refuse("Licence " + file.get() + " expired on " + expires);
		}
		// Products are matched exactly and case-sensitively, after each listed entry is trimmed.
		if (!list(props, "products").contains(product)) {
			return refuse("Licence " + file.get() + " does not cover " + product);
		}
		return new Licence(list(props, "packages"));
	}

	private static List<String> list(Properties props, String key) {
		// Splitting on commas, trimming and dropping blanks turns "a, ,b," into [a, b]. A missing
		// key gives an empty list.
		return Arrays.stream(props.getProperty(key, "").split(","))
				.map(String::trim)
				.filter(s -> !s.isEmpty())
				.collect(Collectors.toList());
	}

	private static Licence refuse(String why) {
		Log.getLogger().warning(why + ". Licensed features are disabled.");
		// An empty package list is how a refusal reaches callers.
		return new Licence(Collections.emptyList());
	}
}
