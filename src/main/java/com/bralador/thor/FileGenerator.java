/*
 * Command-line tool that writes a custom parameter file from raw parameter index and value pairs.
 * main checks for exactly five arguments and stores the output path and the parsed pairs in the
 * static filePath and keys fields. It then calls generateCustomFile, which reads those fields, so
 * they must be set first. generateCustomFile copies each pair into a parameters object and has
 * ParameterFileGenerator encode it with a random UUID and the fixed string "10000001". It writes
 * the resulting bytes to filePath.
 */
package com.bralador.thor;

import com.bralador.thor.parameterFile.ParameterFileGenerator;
import com.bralador.thor.parameters.ThorAppParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileGenerator {
    /**
     * Inner subclass that reports itself as incomplete no matter which parameters were added.
     */
    private class ThorApplicationParametersEx extends ThorApplicationParameters {
        /**
         * Adds a parameter named "p_&lt;paramIndex&gt;" with the given raw value,
         * accepting any int value.
         *
         * @param paramIndex The parameter index.
         * @param value      The raw value, used both as value and as default.
         */
        public void SetParameterRaw(int paramIndex,
                                    int value) {
            // Index 42 gives key "p_42"; setting the same index again replaces the earlier entry.
            String key = "p_"+ Integer.toString(paramIndex);

            // Bounds span the whole int range, so no value falls outside them.
            ThorAppParameter tap = new ThorAppParameter(key,
                    paramIndex,
                    Integer.MIN_VALUE,
                    Integer.MAX_VALUE,
                    value,
                    value);
            parameters.put(key, tap);
        }

        @Override
        public boolean isComplete() {
            return false;
        }
    }

    public static String filePath = "/tmp/custom.tmc";
    public static Map<Integer, Integer> keys = new HashMap<>();

    public void generateCustomFile(String product_code, int sw_compatibility, int param_version)
            throws ThorParameterException, IOException {
        ThorApplicationParametersEx params = new ThorApplicationParametersEx();

        for(Map.Entry<Integer, Integer> entry : keys.entrySet()) {
            params.SetParameterRaw(entry.getKey(), entry.getValue());
        }

        ParameterFileGenerator generator = new ParameterFileGenerator();
        ByteBuffer tmc = generator.generateParameterFile(UUID.randomUUID(),
                "10000001", product_code, sw_compatibility, param_version, params);

        Path fileLocation = Paths.get(filePath);
        // array() returns the whole backing array, regardless of position and limit; Files.write
        // creates or truncates the target.
        byte[] data = tmc.array();
        Files.write(fileLocation, data);
    }
    public static void main(String[] args) {

        if (args.length != 5) {
            System.err.println("Usage: java -jar ThorParamGen <sw_product_code> <compatibility_version> <parameter_version> \"<param1>:<value1>,<param2>:<value2>...\"  outfile]");
            System.exit(1);
        }

        System.out.println("---------------------------------------------------------------------------------------------");
        System.out.println(String.format("sw_product_code: <%s>", args[0]));
        System.out.println(String.format("compatibility_version: <%s>", args[1]));
        System.out.println(String.format("parameter_version: <%s>", args[2]));
        System.out.println(String.format("paramIndex-value strings: <%s>", args[3]));
        System.out.println(String.format("output file: <%s>", args[4]));
        System.out.println("---------------------------------------------------------------------------------------------");

        String product_code = args[0];
        int sw_compatibility = Integer.parseInt(args[1]);
        int param_version = Integer.parseInt(args[2]);

        FileGenerator generator = new FileGenerator();

        filePath = args[4];
        // keys is static and outlives one call, so it is cleared first.
        keys.clear();
        String[] pairs = args[3].split(",");
        for(int i = 0; i < pairs.length; i++) {
            String[] items = pairs[i].split(":");
            // Pairs such as "5" or "5:1:2" are reported and skipped; an empty fourth argument
            // splits into one empty string and is skipped the same way. Non-numeric parts still
            // throw NumberFormatException.
            if(items.length != 2) {
                System.err.println(String.format("Bad param:value pair: %s", pairs[i]));
                continue;
            }
            int paramIndex = Integer.parseInt(items[0]);
            int value = Integer.parseInt(items[1]);
            // A repeated index keeps the last value: "3:1,3:7" stores 7.
            keys.put(paramIndex, value);
        }

        try {
            generator.generateCustomFile(product_code, sw_compatibility, param_version);
        } catch (ThorParameterException | IOException e) {
            e.printStackTrace();
        }
    }
}
