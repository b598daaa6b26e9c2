/*
 * JUnit 5 tests that use Basket only through its public methods: the total and emptiness after two
 * adds, a new basket being empty, a negative price being refused, and the cheapest prices together
 * with the item count.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class BasketTest {

    @Test
    void totalsPrices() {
        Basket basket = new Basket();
        basket.add(3);
        basket.add(4);
        assertEquals(7, basket.total());
        assertFalse(basket.isEmpty());
    }

    @Test
    void startsEmpty() {
        assertTrue(new Basket().isEmpty());
    }

    @Test
    void refusesNegativePrices() {
        assertThrows(IllegalArgumentException.class, () -> new Basket().add(-1));
    }

    @Test
    void findsCheapest() {
        Basket basket = new Basket();
        basket.add(5);
        basket.add(1);
        basket.add(3);
        // The prices 5, 1 and 3 sort to 1, 3, 5, and a limit of 2 keeps 1 and 3.
        assertEquals(List.of(1, 3), basket.cheapest(2));
        assertEquals("3 items", basket.describe());
    }
}
