/*
 * Splits the parameter list between the first '(' and the first ')' of a descriptor into one
 * string per parameter. It steps a ParserState until every character has been consumed into a
 * token.
 */
package com.sylador.arcmutate.mutators;

import java.util.List;

public class SignatureTokenizer {

    public List<String> tokeniseParams(String desc) {
        String params = desc.substring(desc.indexOf('(') + 1, desc.indexOf(')'));
        ParserState state = new ParserState(params);
        while (state.incomplete()) {
            state.step();
        }
        return state.tokens;
    }
}
