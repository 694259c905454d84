package com.bralador.thor.parameterFile;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.parameters.ThorAppParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The parser for the binary parameter file.
 */
public class Parser {
    /**
     * The magic number that identifies the file
     * {@value}
     */
    private static final int MAGIC = 353308266;
    /**
     * parse the specified parameter file.
     *
     * @param buffer The parameter file as a byte buffer.
     * @return the parsed content.
     * @throws ThorParameterException if the magic number is wrong
     */
    public static ThorApplicationParameters parse(ByteBuffer buffer, String courseIdentification, InputStream protocolFileContent) throws ThorParameterException {
        // Must match the little-endian order used by ParameterFileGenerator.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        /*commonHeader block size*/
        buffer.getInt();
        int magic = buffer.getInt();

        if (magic != MAGIC) {
            // A wrong magic rejects the buffer before any other field is read.
            throw new ThorParameterException("Wrong magic: " + magic);
        }

        /*info block length*/
        buffer.getInt();
        /*file type*/
        buffer.getInt();
        /*machine Id*/
        buffer.getInt();
        /*creation time*/
        buffer.getInt();
        /*user Id*/
        buffer.getLong();
        // The two longs hold the user UUID, most significant bits first.
        buffer.getLong();

        /*course Id*/
        int courseId = buffer.getInt();
        /*major version*/
        buffer.getInt();
        /*minor version*/
        buffer.getInt();

        /*parameters*/
        int entries = buffer.getInt();
        /*crc*/
        buffer.getInt();

        // Reading now sits at byte 60, where the entries begin. The info CRC and its padding were
        // consumed together as one int.
        ThorApplicationParameters thorApplicationParameters = ThorApplicationParameters.buildEmpty(String.valueOf(courseId), String.valueOf(courseIdentification), protocolFileContent);

        // Reads exactly the stated number of pairs and leaves the trailing data CRC unread. A
        // count larger than the remaining bytes throws BufferUnderflowException.
        while (entries-- > 0) {
            int index = buffer.getInt();
            int value = buffer.getInt();
            setParameter(thorApplicationParameters, index, value);
        }

        return thorApplicationParameters;
    }

    /**
     * An index that matches no valid parameter is ignored. If several share the index, each gets
     * the value. A rejected value is printed to stderr and parsing goes on.
     */
    private static void setParameter(ThorApplicationParameters userParameters, int index, int value) {
        try {
            for (ThorAppParameter appParameter : userParameters.getValidParameters().values()) {
                if (appParameter.index().intValue() == index) {
                    userParameters.setParameter(appParameter.name(), value);
                }
            }

        } catch (ThorParameterException e) {
            System.err.println(e);
        }
    }

}
