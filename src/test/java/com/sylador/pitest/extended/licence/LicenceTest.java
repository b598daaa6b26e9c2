/*
 * Tests that Licence.findAndCheckLicence covers no packages when the licence is missing, expired
 * or for another product, and that LicencePathFinder prefers the project base over the working
 * directory's parents. Each refusal test lays out files in a temporary directory, then calls
 * findAndCheckLicence through a helper with a fixed clock and a required product.
 */
package com.sylador.pitest.extended.licence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Only refusals: no test writes a licence that passes.
 */
class LicenceTest {

    /**
     * A fixed UTC clock makes the expiry checks give the same result on every run.
     */
    private static final Clock CLOCK = Clock.fixed(Instant.parse("2026-06-15T12:00:00Z"), ZoneOffset.UTC);

    @TempDir
    Path dir;

    @Test
    void aMissingLicenceCoversNoPackages() {
        Path reports = dir.resolve("reports");
        // The reports directory is never created, and the temporary directory holds no licence
        // file.
        assertTrue(check(reports, dir).packages().isEmpty());
    }

    @Test
    void anExpiredLicenceCoversNoPackages() throws Exception {
        Files.writeString(dir.resolve(LicencePathFinder.LICENCE_FILE),
                "expires=2026-06-14\nproducts=EXTENSIONS\npackages=com.example.*\n");
        assertTrue(check(dir.resolve("reports"), dir).packages().isEmpty());
    }

    @Test
    void aLicenceForAnotherProductCoversNoPackages() throws Exception {
        Path copied = dir.resolve("reports/arcmutate-licences/" + LicencePathFinder.LICENCE_FILE);
        Files.createDirectories(copied.getParent());
        Files.writeString(copied, "expires=2027-01-01\nproducts=OTHER\npackages=com.example.*\n");
        // The licence exists only as a copy under the reports directory, and the project base is
        // null.
        assertTrue(check(dir.resolve("reports"), null).packages().isEmpty());
    }

    @Test
    void theFinderTakesTheProjectBaseThenTheNearestParent() throws Exception {
        Path base = Files.createDirectories(dir.resolve("base"));
        Path working = Files.createDirectories(dir.resolve("a/b"));
        Files.writeString(dir.resolve("a/" + LicencePathFinder.LICENCE_FILE), "");
        LicencePathFinder finder = new LicencePathFinder(working);

        // The base directory has no licence yet, so the file in "a", the parent of the working
        // directory "a/b", is found.
        assertEquals(dir.resolve("a/" + LicencePathFinder.LICENCE_FILE), finder.find(base).get());
        Files.writeString(base.resolve(LicencePathFinder.LICENCE_FILE), "");
        assertEquals(base.resolve(LicencePathFinder.LICENCE_FILE), finder.find(base).get());
    }

    private Licence check(Path reports, Path projectBase) {
        // The finder's working directory is the temporary directory, and the licence must list the
        // EXTENSIONS product.
        return Licence.findAndCheckLicence(CLOCK, reports, projectBase, new LicencePathFinder(dir), "EXTENSIONS");
    }
}
