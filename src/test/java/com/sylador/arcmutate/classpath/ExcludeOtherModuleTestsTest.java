package com.sylador.arcmutate.classpath;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.pitest.mutationtest.config.ReportOptions;

/**
 * Makes two test-classes directories, one for this module and one for a later module on the class
 * path, each holding an empty class file. It then runs the config updater and checks which test
 * class names end up excluded. The files are empty bytes, so only their paths can give the class
 * names.
 */
class ExcludeOtherModuleTestsTest {

    @TempDir
    Path dir;

    @Test
    void testsOfLaterModulesOnTheClassPathAreExcluded() throws Exception {
        Path own = Files.createDirectories(dir.resolve("own/target/test-classes/com/x"));
        Path other = Files.createDirectories(dir.resolve("other/target/test-classes/com/y"));
        Files.write(own.resolve("OwnTest.class"), new byte[0]);
        Files.write(other.resolve("OtherTest.class"), new byte[0]);
        ReportOptions data = new ReportOptions();
        // The own directory comes first in the class path and the other one second. The test
        // expects only classes from the later entry to be excluded.
        data.setClassPathElements(List.of(dir.resolve("own/target/test-classes").toString(),
                dir.resolve("other/target/test-classes").toString()));

        // updateConfig changes data in place, adding name predicates to its excluded test classes.
        new ExcludeOtherModuleTests().updateConfig(null, data);

        assertTrue(data.getExcludedTestClasses().stream().anyMatch(p -> p.test("com.y.OtherTest")));
        assertFalse(data.getExcludedTestClasses().stream().anyMatch(p -> p.test("com.x.OwnTest")));
    }
}
