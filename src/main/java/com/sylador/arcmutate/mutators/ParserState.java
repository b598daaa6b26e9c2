/*
 * Holds the mutable state for splitting a parameter descriptor into tokens. It has a stack of
 * Status states, a window over the text and the tokens gathered so far. The state on top of the
 * stack reads current() on each step and either widens the window, pushes or pops a state, or
 * consumes the window as a token.
 */
package com.sylador.arcmutate.mutators;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

class ParserState {
    private final String desc;
    /**
     * START is pushed once by the constructor. A type pops its state on ';' or '>', so START stays
     * at the bottom while the text is parsed.
     */
    private Deque<Status> statusStack = new ArrayDeque<>();
    List<String> tokens = new ArrayList<>();
    /**
     * The window covers characters from pos up to, but not including, advance. current() reads the
     * last character in the window.
     */
    private int pos = 0;
    private int advance = 1;

    ParserState(String desc) {
        this.desc = desc;
        statusStack.push(Status.START);
    }

    void step() {
        statusStack.peek().parse(this);
    }

    /**
     * Gives the window as a token and opens a new one-character window. For example, with
     * "ILjava/lang/String;" START consumes "I", and later, after IN_TYPE pops at ';', START
     * consumes "Ljava/lang/String;" whole.
     */
    void consumeToken() {
        String token = desc.substring(pos, advance);
        pos = advance;
        advance = pos + 1;
        tokens.add(token);
    }

    void advanceAndChangeTo(Status s) {
        statusStack.push(s);
        advance();
    }

    public void advanceAndPop() {
        statusStack.pop();
        advance();
    }

    void popState() {
        statusStack.pop();
    }

    void advance() {
        advance++;
    }

    char current() {
        return desc.charAt(advance - 1);
    }

    /**
     * Only consumeToken moves pos, so parsing ends when the last token has been taken, not just
     * when advance reaches the end.
     */
    public boolean incomplete() {
        return pos < desc.length();
    }
}
