package com.bralador.bml;

import com.bralador.bml.datatypes.DataStoreBase;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a tree structure of BmlNodes to a OutputStream. The tree structure
 * is visited depth first, and each visited node is written to the OutputStream.
 * Byte stuffing on 0xFD and 0xFC are done for data elements before writing to
 * the OutputStream.
 *
 */
public class BmlWriter {

    static final private byte BML_START_MARK = (byte)0xFD;
    static final private byte BML_END_MARK   = (byte)0xFC;

    private final OutputStream outputStream;

    /**
     * Constructor to indicate output to the OutputStream passed to the method as argument.
     *
     * @param outputStream
     */
    public BmlWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Write the bytes representing the tree/tag structure to the supplied OutputStream
     *
     * @param rootNode
     * @throws IOException
     */
    public void write(BmlNode rootNode) throws IOException {
        // Output order mirrors the parser: FD, tag id LSB then MSB, data, children, FC, 00. The
        // marks themselves are written unstuffed.
        this.outputStream.write(BML_START_MARK);
        writeTagId(rootNode);
        writeData(rootNode);
        write(rootNode.childList);
        this.outputStream.write(BML_END_MARK);
        // The parser requires this zero byte after every end mark.
        this.outputStream.write((byte)0);
    }

    /**
     * Nodes are written in list order, each as a complete subtree.
     */
    public void write(BmlNodeList nodeList) throws IOException {
        for (BmlNode subNode : nodeList.asList()) {
            write(subNode);
        }
    }

    private void writeTagId(BmlNode rootNode) throws IOException {
        byte[] tagBytes = new byte[2];
        tagBytes[0] = (byte)(rootNode.getTagId().tagId() & 0xFF);
        // Stuffed right after the start mark, an 0xFD LSB would give FD FD FD. The lexer reads
        // that as data 0xFD followed by a start mark, so the tag could not be read back.
        if(tagBytes[0] == BML_START_MARK)
            throw new BmlException(
                String.format("BML TagId with 0xFD as LSB are not allowed (error in BML Spec): TagID = 0x%04X (%d)",
                    rootNode.getTagId().tagId(), rootNode.getTagId().tagId()));
        tagBytes[1] = (byte)((rootNode.getTagId().tagId() >> 8) & 0xFF);

        writeByteStuffed(tagBytes);
    }

    private void writeByteStuffed(byte[] byteArray) throws IOException {
        for(byte val : byteArray) {
            // Doubles each mark byte, e.g. 0xFC becomes FC FC, which the lexer turns back into one
            // data byte.
            if((val == BML_END_MARK) || (val == BML_START_MARK))
                outputStream.write(val);
            outputStream.write(val);
        }
    }

    private void writeData(BmlNode node) throws IOException {
        for(DataStoreBase ds : node.getDataStoreList()) {
            writeByteStuffed(ds.asByteArray());
        }
    }
}
