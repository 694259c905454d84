package com.bralador.bml;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;

/**
 * Splits a byte stream into tokens. 0xFD opens a tag, 0xFC closes it, and a doubled mark stands
 * for one literal data byte. The whole stream is read in the constructor.
 */
public class BmlLexer {

    static final private byte BML_START_MARK = (byte)0xFD;
    static final private byte BML_END_MARK   = (byte)0xFC;

    static public enum TokenType {
        BMLSTART,
        BMLEND,
        DATA,
    }

    static public class Token {
        public TokenType type;
        public byte data;

        public Token(TokenType t, byte d) {
            this.type = t;
            this.data = d;
        }

        @Override
        public String toString() {
            return String.format("%s:\"0x%02x\"", type.name(), data);
        }

        public TokenType getType() { return type; }

        public byte getData() { return data; }

    }

    private ArrayList<Token> tokens = new ArrayList<Token>();

     public BmlLexer(InputStream inputStream) throws IOException {
        PushbackInputStream pis = new PushbackInputStream(inputStream);
        int tval = 0;   // Note: tval is an int
        byte val;
        byte val1;

        // tval stays an int so a 0xFF data byte is never confused with EOF (-1).
        while(tval != -1) {
            tval = pis.read();    // Note: May return -1 for EOF
            if(tval == -1)
                continue;
            val = (byte)tval;

            // For example, FD FD gives DATA 0xFD, while FD 01 gives BMLSTART and 01 is read again
            // as data.
            if(val == BML_START_MARK) {
                // Special case for byte-stuffing 0xFD byte.
                // Get the next byte to see if it is 0xFD if so send 0xFD and drop next byte
                tval = pis.read();
                if(tval == -1)     // Ignore pending BML_START_MARK if nothing follows
                    continue;
                val1 = (byte)tval;
                if(val1 == BML_START_MARK) {
                    tokens.add(new Token(TokenType.DATA, val1));
                } else {
                    // The default pushback buffer holds one byte. Each unread is followed by a
                    // read before any other unread.
                    pis.unread(tval);
                    // Mark tokens carry data 0. Only their type matters.
                    tokens.add(new Token(TokenType.BMLSTART, (byte)0));
                }
            } else if (val == BML_END_MARK) {
                // Special case for byte-stuffing 0xFC byte.
                // Get the next byte to see if it is 0xFC if so send 0xFC and drop next byte
                tval = pis.read();
                if(tval == -1)      // Ignore pending BML_END_MARK if nothing follows
                    continue;
                val1 = (byte)tval;
                if(val1 == BML_END_MARK) {
                    tokens.add(new Token(TokenType.DATA, val1));
                } else {
                    // The non-mark byte is pushed back so it is lexed normally on the next pass.
                    pis.unread(val1);  // Get back byte for reading next byte in while loop
                    tokens.add(new Token(TokenType.BMLEND, (byte)0));
                }
            } else {
                tokens.add(new Token(TokenType.DATA, val) );
            }
        }
    }

    public ArrayList<Token> getTokens() {
        return tokens;
    }
}
