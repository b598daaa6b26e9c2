/*
 * Tokenises Java source to decide whether an annotation named Generated, simple or qualified,
 * appears before the first type keyword. parse walks the word tokens. It returns true at the first
 * such annotation and false at the first class, interface, enum or record keyword, or at end of
 * input. The state field persists across calls, so each file gets a fresh instance.
 */
package com.sylador.arcmutate.exclusions.plugin.annotation;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

public class AnnotationParser {

    private ParserState state = ParserState.START;

    boolean parse(Reader r) throws IOException {
        StreamTokenizer tok = new StreamTokenizer(r);

        tok.slashStarComments(true);
        // Making @ a word character lets @Generated arrive as one word token, which handleToken
        // and containsGenerated rely on.
        tok.wordChars('@', '@');

        for (int currentToken = tok.nextToken(); currentToken != StreamTokenizer.TT_EOF; currentToken = tok.nextToken()) {
            if (tok.ttype == StreamTokenizer.TT_WORD) {
                if (handleToken(tok.sval)) {
                    return true;
                }
                else if (startsType(tok.sval)) {
                    return false;
                }
            }
        }
        return false;
    }

    private boolean startsType(String sval) {
        return sval.equals("class")
                || sval.equals("interface")
                || sval.equals("enum")
                || sval.equals("record");
    }

    private boolean handleToken(String sval) {

        if (sval.startsWith("@")) {
            state = ParserState.IN_ANNOTATION;
        }

        // A bare @ token cannot name Generated itself, so it returns false and the next word is
        // checked instead.
        if (state == ParserState.START && sval.equals("@")) {
            state = ParserState.IN_ANNOTATION;
            return false;
        }

        if (state == ParserState.IN_ANNOTATION) {
            if (containsGenerated(sval)) {
                return true;
            }
        }

        return false;
    }

    private boolean containsGenerated(String sval) {
        String clean = sval.replace("@", "");
        return clean.equals("Generated") || clean.endsWith(".Generated");
    }

}
