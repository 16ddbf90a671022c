/*
 * Pairs a token kind, one of the constants below, with its source text. ReadOperator receives
 * these from JsonTokenReader.nextToken and reads the public type and value fields directly rather
 * than through the getters.
 */
package com.meituan.mars.android.collector.utils.Json;

/**
 * as follow:
 * 0 : '{'
 * 1 : '}'
 * 2 : '['
 * 3 : ']'
 * 4 : null
 * 5 : number
 * 6 : string
 * 7 : boolean
 * 8 : colon
 * 9 : comma
 * 10 : end of input
 */
class Token {

    static final int OBJECT_START = 0;
    static final int OBJECT_END = 1;
    static final int ARRAY_START = 2;
    static final int ARRAY_END = 3;
    static final int NULL = 4;
    static final int NUMBER = 5;
    static final int STRING = 6;
    static final int BOOLEAN = 7;
    static final int COLON = 8;
    static final int COMMA = 9;
    static final int STREAM_END = 10;

    public Token(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int type;
    public String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.getValue();
    }
}
