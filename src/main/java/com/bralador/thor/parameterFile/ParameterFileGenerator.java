package com.bralador.thor.parameterFile;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.parameters.ThorAppParameter;

import java.math.BigDecimal;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class ParameterFileGenerator {

    /**
     * 60 = 8-byte common header + 48-byte info block + 2-byte info CRC + 2-byte padding. The
     * index/value entries start here.
     */
    public static final int FILE_PARAMETER_START_INDEX = 60;
    public static final int FILE_CRC_LENGTH = 4;

    //Common header size: block size and magic number
    private static final int HEADER_SIZE = 8;
    // Information block size of the file: header length; type; machineId; secondsSinceJan1970;
    // userId; courseId; majorVersion; minorVersion and numberOfEntries
    private static final int INFO_BLOCK_SIZE = 48;
    private static final int SIZE_OF_CRC = 4;
    /**
     * Each entry is a 4-byte index followed by a 4-byte value.
     */
    private static final int SIZE_OF_ENTRY = 8;

    //Used to identify the Thor parameter file
    private static final int MAGIC = 353308266;
    private final CrcCalculator crcCalculator;

    public ParameterFileGenerator() {
        this(new CrcCalculator());
    }

    public ParameterFileGenerator(CrcCalculator crcCalculator) {
        this.crcCalculator = crcCalculator;
    }

    /**
     * Creates a Thor parameter file
     *
     * @param userId                    identification of the user who created the file
     * @param machineIdentification     machineIdentification of the machine this file will be used on
     * @param courseIdentification      courseIdentification identification of the course this file will be used on
     * @param majorVersion              major version of the software
     * @param minorVersion              minor version of the software
     * @param thorApplicationParameters the parameters to write to the file
     * @return a byte buffer containing the Thor parameter file
     */
    public ByteBuffer generateParameterFile(UUID userId, String machineIdentification, String courseIdentification, int majorVersion, int minorVersion,
                                            ThorApplicationParameters thorApplicationParameters) {
        // Data block size calculation
        int fileSize = FILE_PARAMETER_START_INDEX + (thorApplicationParameters.getParameters().size() * SIZE_OF_ENTRY) + SIZE_OF_CRC;

        // Sized exactly, e.g. 10 parameters give 60 + 80 + 4 = 144 bytes. Every put below must
        // fill it with none left over.
        ByteBuffer buffer = ByteBuffer.allocate(fileSize);
        // All fields are little-endian. Parser reads with the same order.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The block size counts the whole file, including the trailing CRC.
        buffer.putInt(fileSize); //block size
        buffer.putInt(MAGIC); // magic number
        buffer.putInt(INFO_BLOCK_SIZE); // header length

        ThorParamFileType type = null;
        //Incomplete parameter sets are written as file type 1 so existing values are kept
        if (thorApplicationParameters.isComplete()) {
            type = ThorParamFileType.THOR_PARAM_FILE_TYPE_0_FULL;
        } else {
            type = ThorParamFileType.THOR_PARAM_FILE_TYPE_1_KEEP_EXISTING;
        }

        buffer.putInt(type.value());
        // Machine and course identifiers must be decimal integer strings, otherwise parseInt
        // throws NumberFormatException.
        buffer.putInt(Integer.parseInt(machineIdentification));

        // time in seconds since 1970
        BigDecimal secondsSinceJan1970 = new BigDecimal(System.currentTimeMillis() / 1000);
        // intValueExact throws ArithmeticException once the seconds no longer fit in an int.
        buffer.putInt(secondsSinceJan1970.intValueExact());

        buffer.putLong(userId.getMostSignificantBits());
        buffer.putLong(userId.getLeastSignificantBits());

        buffer.putInt(Integer.parseInt(courseIdentification));
        buffer.putInt(majorVersion);
        buffer.putInt(minorVersion);
        buffer.putInt(thorApplicationParameters.getParameters().size());

        // The CRC covers bytes 8 to 55: from header length through entry count, leaving out block
        // size and magic.
        int infoBlockCrc = crcCalculator.caluclateCrc(Arrays.copyOfRange(buffer.array(), HEADER_SIZE, HEADER_SIZE + INFO_BLOCK_SIZE));
        // Only the low 16 bits of the CRC are stored, followed by 2 bytes of padding.
        buffer.putShort((short) infoBlockCrc); // info header Crc
        buffer.putShort((short) 0); // info header dummy

        //Parameter data block
        //Sorting the parameters so they will be in sequential order in the binary file
        List<ThorAppParameter> parameterList = new ArrayList<>(thorApplicationParameters.getParameters().values());
        // Entries are written in ascending index order.
        Collections.sort(parameterList, new Comparator<ThorAppParameter>() {
            @Override
            public int compare(ThorAppParameter o1, ThorAppParameter o2) {
                return o1.index().intValue() - o2.index().intValue();
            }
        });

        //Setting the index/value pairs
        for (ThorAppParameter parameter : parameterList) {
            buffer.putInt(parameter.index().intValue()); // parameter index
            buffer.putInt(parameter.value().intValue()); // parameter Value
        }

        // The data CRC covers only the index/value pairs, from byte 60 up to the trailer.
        byte[] parametersData = Arrays.copyOfRange(buffer.array(), FILE_PARAMETER_START_INDEX, FILE_PARAMETER_START_INDEX + (thorApplicationParameters.getParameters().size() * SIZE_OF_ENTRY));
        int commandDataBlockCrc = crcCalculator.caluclateCrc(parametersData);

        buffer.putShort((short) commandDataBlockCrc); // data Crc
        buffer.putShort((short) 0); // data dummy

        ((Buffer) buffer).position(0);
        return buffer;
    }

}
