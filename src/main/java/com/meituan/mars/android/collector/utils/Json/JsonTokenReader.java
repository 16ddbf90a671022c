/*
 * Turns a JSON text into tokens on demand, keeping one read position that only moves forward. Each
 * nextToken call skips whitespace and then dispatches on the next character: a punctuation mark is
 * one character, a quote starts a string, a minus sign or digit starts a number, and anything else
 * must be one of the words null, true or false. For example, {"a":1} gives OBJECT_START, STRING a,
 * COLON, NUMBER 1, OBJECT_END and then STREAM_END. Any input that fits none of these cases ends in
 * fail().
 */
package com.meituan.mars.android.collector.utils.Json;

/**
 * Splits one JSON document into the tokens that ReadOperator reads, left to right. A string
 * token's value is the text with its escapes resolved; a number's or a boolean's is the literal.
 * Past the end every call gives STREAM_END.
 */
public class JsonTokenReader {

    private final String input;
    /**
     * The index of the next unread character. It only grows, so a token that has been read cannot
     * be read again.
     */
    private int pos;

    public JsonTokenReader(String input) {
        this.input = input;
    }

    Token nextToken() {
        skipWhitespace();
        if (pos >= input.length()) {
            return new Token(Token.STREAM_END, null);
        }
        char c = input.charAt(pos);
        switch (c) {
            case '{':
                pos++;
                return new Token(Token.OBJECT_START, "{");
            case '}':
                pos++;
                return new Token(Token.OBJECT_END, "}");
            case '[':
                pos++;
                return new Token(Token.ARRAY_START, "[");
            case ']':
                pos++;
                return new Token(Token.ARRAY_END, "]");
            case ':':
                pos++;
                return new Token(Token.COLON, ":");
            case ',':
                pos++;
                return new Token(Token.COMMA, ",");
            case '"':
                return new Token(Token.STRING, readString());
            default:
                // A number's characters are only collected here, not checked: "1-2e" becomes a
                // NUMBER token as it stands, and parsing it is up to the reader of the token.
                if (c == '-' || (c >= '0' && c <= '9')) {
                    return new Token(Token.NUMBER, readWhile("+-0123456789.eE"));
                }
                // Only lowercase letters are gathered. "True" gives an empty or partial word,
                // matches none of the three literals and fails.
                String word = readWhile("abcdefghijklmnopqrstuvwxyz");
                if ("null".equals(word)) {
                    return new Token(Token.NULL, word);
                }
                if ("true".equals(word) || "false".equals(word)) {
                    return new Token(Token.BOOLEAN, word);
                }
                fail();
                // This line is never reached because fail() always throws; it only satisfies the
                // return type.
                return null;
        }
    }

    /**
     * The input does not hold the JSON expected at this point.
     */
    void fail() {
        // The message holds the read position at the time of failure. That is one past a string's
        // end for an unterminated string, and at the bad character otherwise.
        throw new IllegalArgumentException("bad json at " + pos);
    }

    private void skipWhitespace() {
        while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
            pos++;
        }
    }

    private String readWhile(String allowed) {
        int start = pos;
        while (pos < input.length() && allowed.indexOf(input.charAt(pos)) >= 0) {
            pos++;
        }
        return input.substring(start, pos);
    }

    private String readString() {
        StringBuilder out = new StringBuilder();
        // The caller has already checked that pos is on the opening quote, so skipping it here is
        // safe.
        pos++; // the opening quote
        while (pos < input.length()) {
            char c = input.charAt(pos++);
            if (c == '"') {
                return out.toString();
            }
            if (c != '\\') {
                out.append(c);
                continue;
            }
            // A backslash as the last character drops out of the loop and into fail(), the same
            // path as a missing closing quote.
            if (pos >= input.length()) {
                break;
            }
            char e = input.charAt(pos++);
            switch (e) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (pos + 4 > input.length()) {
                        fail();
                    }
                    out.append((char) Integer.parseInt(input.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                // Any other escaped character is kept as it is, so \" gives a quote, \\ a
                // backslash and \/ a slash.
                default: out.append(e); break;
            }
        }
        fail();
        return null;
    }
}
