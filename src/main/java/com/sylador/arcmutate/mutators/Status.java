package com.sylador.arcmutate.mutators;

/**
 * Parser states used to split the parameter list of a (possibly generic)
 * method descriptor or signature into one token per parameter.
 */
enum Status {
    START {
        @Override
        void parse(ParserState state) {
            switch (state.current()) {
                case '[':
                    // array prefix, becomes part of the following token
                    state.advance();
                    // stay at top level
                    break;
                case 'T':
                case 'L':
                    // we're in a type
                    state.advanceAndChangeTo(IN_TYPE);
                    break;
                // This branch is also reached for the ';' left behind by IN_TYPE, so class tokens
                // end with it included.
                default:
                    // a primitive
                    state.consumeToken();
            }
        }
    },
    // we've found a type ... collect all characters until the closing ';' is found
    IN_TYPE {
        @Override
        void parse(ParserState state) {
            switch (state.current()) {
                case '<':
                    // we're in a generic type
                    // also skips the first character of the type arguments
                    state.advanceAndChangeTo(IN_GENERIC);
                    state.advance();
                    break;
                case ';':
                    // we're leaving a type
                    state.popState();
                    break;
                default:
                    state.advance();
            }
        }
    },
    /**
     * A ';' inside type arguments is skipped here, so it cannot end the outer type. A nested '<'
     * pushes another IN_GENERIC, so each '>' closes only its own level.
     */
    IN_GENERIC {
        @Override
        void parse(ParserState state) {
            switch (state.current()) {
                case '>':
                    state.advanceAndPop();
                    break;
                case '<':
                    // nested generic
                    state.advanceAndChangeTo(IN_GENERIC);
                    break;
                default:
                    // skip over the type arguments
                    state.advance();
            }
        }
    };

    abstract void parse(ParserState state);
}
