/*
 * Holds a test's time, covered blocks and kill count. Kills start at zero and only grow through
 * incrementKills, which changes this instance and returns it so that it can be used directly
 * inside Map.compute.
 */
package com.sylador.arcmutate.stats;

class Timing implements Comparable<Timing> {
    private final int ms;
    private final int blocks;
    private int kills;

    Timing(int ms, int blocks) {
        this.ms = ms;
        this.blocks = blocks;
    }

    static Timing empty() {
        return new Timing(0,0);
    }

    Timing incrementKills() {
        kills++;
        return this;
    }

    int kills() {
        return kills;
    }

    int ms() {
        return ms;
    }

    int blocks() { return blocks; }

    @Override
    public int compareTo(Timing o) {
        // Orders by descending kills: with 5 kills here and 2 in o, the result is 2 - 5 = -3, so
        // this instance sorts first.
        return o.kills - this.kills;
    }
}
