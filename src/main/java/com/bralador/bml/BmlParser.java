package com.bralador.bml;

import com.bralador.bml.BmlLexer.Token;
import com.bralador.bml.BmlLexer.TokenType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Builds BmlNode trees from lexer tokens. Parsing is lazy and runs on the first getNodeList call.
 */
public class BmlParser {

    // BmlLexer token structure from Lexer
    private BmlLexer lexer;
    // resulting tree structure
    private BmlNodeList nodeList = null;

    public BmlParser(BmlLexer lexer) {
        this.lexer = lexer;
    }

    /**
     *
     * @return BmlNodeList
     */
    public BmlNodeList getNodeList() throws BmlException {
        // nodeList is assigned only after parsing completes, so after a parse exception a later call
        // parses again.
        if(nodeList == null) {
            parseBml();
        }
        return nodeList;
    }

    // Builds the top-level node list from the lexer tokens.
    private void parseBml() throws BmlException {
        BmlNodeList list = new BmlNodeList();
        Iterator<Token> tok = lexer.getTokens().iterator();

        // Top-level DATA and BMLEND tokens outside any tag are skipped.
        while(tok.hasNext()) {
            Token t = tok.next();
            if(t.getType() == TokenType.BMLSTART) {
                BmlNode res = parseBmlTag(tok, null);
                list.add(res);
            }
        }
        nodeList = list;
    }

    /**
     * Parses a BML tag from a token iterator. If a malformed tag is encountered
     * or if a unrecognizably BML id is encountered, a BmlException is thrown
     *
     * @param tokens ArrayList&lt;Token&gt; tokens from lexer
     * @param parentNode The current parent node,  null for toplevel node
     * @return BmlNode built from the tokens.
     * @throws BmlException
     */
    private BmlNode parseBmlTag(Iterator<Token> tokens, BmlNode parentNode) throws BmlException {

        try {
            BmlNode node;
            Token t = tokens.next();
            // The tag id is two bytes, LSB first: lsb 0x34 and msb 0x12 give 0x1234.
            int lsb = t.getData() & 0xFF;
            t = tokens.next();
            int msb = t.getData() & 0xFF;
            // The node joins its parent now, before its data or closing bytes are checked.
            node = new BmlNode(parentNode, (msb << 8) + lsb);

            t = tokens.next();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            boolean isChildParsed = false;
            // All data bytes must come before the first child. Data after a child is rejected.
            for (/*empty*/; t.getType() != TokenType.BMLEND; t = tokens.next()) {
                switch (t.getType()) {
                    case DATA:
                        if(isChildParsed)
                            throw new BmlException(String.format("Malformed BML: Unexpected data token in BML node:\n%s", node));
                        bos.write(t.getData());
                        break;
                    case BMLSTART:
                        try {
                            // The recursive call consumes the child up to and including its
                            // trailing zero byte.
                            parseBmlTag(tokens, node);
                            isChildParsed = true;
                        } catch (BmlException e) {
                            // Additional logic for more sensible error messages
                            throw new BmlException("Node: " + node.getTagId() + "-> " + e.getMessage(), e);
                        }
                        break;
                    case BMLEND:
                        throw new BmlException("Logic error, should not get BML_END_TAG here");
                    default:
                        throw new BmlException("Unknown token type");
                }
            }
            try {
                // Data is applied only after the whole body, children included, has been read.
                node.setData(bos.toByteArray());
            } catch(BmlException e) {
                // Additional logic in case of errors to stdout to get verbose error messages
                final Gson gson = new GsonBuilder().setPrettyPrinting().create();
                System.err.println("BmlException in child to this parent:");
                // parentNode is null for a top-level tag.
                System.err.println(gson.toJson(parentNode));
                throw e;
            }

            // The have just read BML_END_TAG, which has to be followed by a zero byte
            t = tokens.next();
            // Each tag ends with FC 00. The zero arrives as an ordinary DATA token.
            if(t.getType() != TokenType.DATA || t.data != 0)
                throw new BmlException(String.format("Malformed BML: Missing zero byte after BML_END_TAG in BML node:\n%s", node));
            return node;
        } catch(NoSuchElementException e) {
            throw new BmlException("Bad BML syntax, unexpected end of BML tokens", e);
        }


    }
}
