/*
 * Builds a full default parameter set from the bundled definitions, changes two values, writes it
 * as a binary parameter file and parses it back. The read-back set must have the same parameter
 * count, every value, and parameter version 72. A file with altered header bytes must be refused.
 */
package com.bralador.thor.parameterFile;

import static org.junit.Assert.assertEquals;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.parameters.ThorAppParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;

public class ParameterFileTest {

    private static final String PRODUCT = "89429450";
    private static final String VERSION = "2.2.A.005";

    /**
     * Opens a new stream from the classpath resource on every call, because building and parsing
     * each consume their own.
     */
    private static InputStream definitions() {
        return ParameterFileTest.class.getClassLoader().getResourceAsStream("thor_param.json");
    }

    @Test
    public void generatedFileReadsBackWithParser() throws Exception {
        ThorApplicationParameters params = ThorApplicationParameters.buildAllDefault(PRODUCT, VERSION, definitions());
        params.setParameter("THOR_PARAM_MILKING_TAKE_OFF_DELAY", 4100);
        params.setParameter("THOR_PARAM_MILKING_ENABLE_SWEEP", 1);

        ByteBuffer file = new ParameterFileGenerator().generateParameterFile(
                UUID.randomUUID(), "79", PRODUCT, 3, 72, params);
        ThorApplicationParameters read = Parser.parse(file, VERSION, definitions());

        assertEquals(params.getParameters().size(), read.getParameters().size());
        for (ThorAppParameter p : params) {
            assertEquals(p.name(), p.value(), read.getParameter(p.name()).value());
        }
        // 72 is the fifth argument of generateParameterFile, so that argument is what the parser
        // reports as the parameter version.
        assertEquals(72, read.getParamVersion());
    }

    @Test(expected = ThorParameterException.class)
    public void fileWithWrongMagicIsRefused() throws Exception {
        ByteBuffer file = new ParameterFileGenerator().generateParameterFile(UUID.randomUUID(), "79", PRODUCT, 3, 72,
                ThorApplicationParameters.buildEmpty(PRODUCT, VERSION, definitions()));
        // The absolute putInt overwrites the four bytes at offset 4 without moving the buffer's
        // position, so parse still reads from the same start.
        file.putInt(4, 0);
        Parser.parse(file, VERSION, definitions());
    }
}
