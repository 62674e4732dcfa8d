package com.alibaba.ariver.resource.parser;

// Stand-in for the mini-app kernel's ParseFailedException: a package could not be read or checked.
// Codes: 1 no package file, 2 unreadable package, 3 verify failed, 7 read into memory failed.
public class ParseFailedException extends RuntimeException {
    private final int code;
    private ParseContext parseContext;

    public ParseFailedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ParseFailedException(int code, String message, ParseContext parseContext) {
        this(code, message);
        this.parseContext = parseContext;
    }

    public int getCode() {
        return code;
    }

    public ParseContext getParseContext() {
        return parseContext;
    }
}
