/*
 * Builds a small configuration tree: one connection box with a parlour, two milking places, and a
 * leaf node carrying a logical network. It serialises the tree through BmlWriter into bytes, then
 * lexes, parses and rebuilds it from those bytes. The assertions check that identity fields and
 * the parlour survive the round trip, and that the rebuilt tree renders the same BML text as the
 * original.
 */
package com.bralador.javacomm.bml.model;

import static org.junit.Assert.assertEquals;

import com.bralador.bml.BmlLexer;
import com.bralador.bml.BmlParser;
import com.bralador.bml.BmlWriter;
import com.bralador.javacomm.bt.BleAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ThorConfigurationBmlTest {

    /**
     * Sets the public identity fields directly; version and Bluetooth address are the same for
     * every device, so only the two codes differ between box and leaf.
     */
    private static void identify(ThorHardwareDevice device, String productCode, String productionCode) {
        device.productCode = productCode;
        device.productionCode = productionCode;
        device.productVersion = "2.3";
        device.addr = new BleAddress("A4:8E:0A:01:02:03");
    }

    @Test
    public void configurationSurvivesWriteAndParse() throws Exception {
        ThorConnectionBox box = new ThorConnectionBox("00000000-0000-0000-0000-000000000001", "CCM");
        identify(box, "89064581", "AB12345");
        box.setParlour(new ThorParlour("00000000-0000-0000-0000-000000000002", 7, 1, 2, 1));
        box.addMilkingPlace(1, 1, 1, 7);
        box.addMilkingPlace(2, 1, 2, 7);
        ThorLeafNode leaf = new ThorLeafNode("00000000-0000-0000-0000-000000000003",
                ThorLeafNode.ROLE_MILK_CTRL_3_1, 1, 4, "BM");
        identify(leaf, "89491780", "CD00042");
        leaf.addLogicalNetwork(7, 1, 0);
        box.addLeafNode(leaf);
        ThorConfiguration config = new ThorConfiguration();
        config.addScb(box);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BmlWriter(out).write(config.toBml());
        // The bytes written above are the parser's only input, so anything toBml leaves out is
        // absent from parsed.
        BmlParser parser = new BmlParser(new BmlLexer(new ByteArrayInputStream(out.toByteArray())));
        // write was given one root, config.toBml(), and the rebuild takes the parser's first node
        // as that root.
        ThorConfiguration parsed = new ThorConfiguration(parser.getNodeList().getFirstNode());

        // Index 0 is the single box added with addScb.
        ThorConnectionBox parsedBox = parsed.getScbs().get(0);
        assertEquals("AB12345", parsedBox.productionCode);
        assertEquals("2.3", parsedBox.productVersion);
        assertEquals(1, parsedBox.getParlour().getNr());
        // The whole tree, milking places and leaf included, is written back unchanged.
        assertEquals(config.toBml().toString(), parsed.toBml().toString());
    }
}
