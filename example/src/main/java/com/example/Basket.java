/*
 * Keeps a list of non-negative integer prices in the order they were added, and works out totals,
 * emptiness, the cheapest few and an item count from that list.
 */
package com.example;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Basket {

    private final List<Integer> prices = new ArrayList<>();

    public void add(int price) {
        if (price < 0) {
            throw new IllegalArgumentException("negative price");
        }
        prices.add(price);
    }

    public int total() {
        return prices.stream().mapToInt(Integer::intValue).sum();
    }

    public boolean isEmpty() {
        return prices.isEmpty();
    }

    public List<Integer> cheapest(int count) {
        // Sorting happens in the stream, so the stored order stays as it was. A count above the
        // size returns every price, and a negative count makes limit throw.
        return prices.stream().sorted().limit(count).collect(Collectors.toList());
    }

    public String describe() {
        System.out.println("describing basket"); // NOPITEST
        return prices.size() + " items";
    }
}
