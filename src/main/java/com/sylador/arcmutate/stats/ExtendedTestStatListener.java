/*
 * Flags test classes that are both slow and cover much code. Each such class is scored by
 * execution time times covered blocks, and only the highest score per class is kept in a
 * concurrent map. messages() then names up to three classes, highest score first.
 */
package com.sylador.arcmutate.stats;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.pitest.coverage.CoverageResult;
import org.pitest.coverage.TestStatListener;

public class ExtendedTestStatListener implements TestStatListener {
    public static final int TEST_THRESHOLD = 3000;
    public static final int BLOCK_THRESHOLD = 200;
    private final Map<String,Long> problemTests = new ConcurrentHashMap<>();

    @Override
    public void accept(CoverageResult cr) {
        // Both limits must be exceeded: 3001 ms with 201 blocks qualifies, while 5000 ms with
        // exactly 200 blocks does not.
        if (cr.getExecutionTime() > TEST_THRESHOLD && cr.getNumberOfCoveredBlocks() > BLOCK_THRESHOLD) {
            // Casting to long before multiplying keeps large products from overflowing int; for
            // example, 3001 ms times 201 blocks gives 603201.
            long score = ((long)cr.getExecutionTime()) * cr.getNumberOfCoveredBlocks();
            // compute updates one class key atomically, so concurrent results for the same class
            // keep the larger score.
            problemTests.compute(cr.getTestUnitDescription().getFirstTestClass(), (key,value) -> this.select(key, value, score));
        }
    }

    /**
     * Returns the new score for a class seen for the first time, otherwise whichever score is
     * larger.
     */
    private Long select(String unusedKey, Long oldValue, long score) {
        if (oldValue == null) {
            return score;
        }
        return Math.max(score,oldValue);
    }

    @Override
    public List<String> messages() {
        // Sorting by descending score lets limit(3) keep the three worst classes; with fewer
        // entries, fewer messages are returned, and with none, the list is empty.
        List<String> problems = problemTests.entrySet().stream()
                .sorted((e1,e2) -> Long.compare(e2.getValue(), e1.getValue()))
                .map(Map.Entry::getKey)
                .distinct()
                .limit(3)
                .collect(Collectors.toList());
        return problems.stream().map(e -> e + " may slow the analysis").collect(Collectors.toList());
    }

    @Override
    public void end() {
        // do nothing
    }
}
