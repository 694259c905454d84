/*
 * Defines the UUIDs of two BLE services, each with an uplink and a downlink characteristic. Within
 * a group only the second UUID segment changes: 0000 for the service, 2000 for uplink and 1000 for
 * downlink.
 */
package com.bralador.javacomm.bt;

import java.util.UUID;

/**
 * Ble service UUID
 *
 */
public class BleServices {
	//@formatter:off
	public static final UUID DLIB_SERVICE_UUID    = UUID.fromString("10000000-0000-1000-8000-00805F9BAAAA");
	public static final UUID DLIB_UPLINK_UUID     = UUID.fromString("10000000-2000-1000-8000-00805F9BAAAA");
	public static final UUID DLIB_DOWNLINK_UUID   = UUID.fromString("10000000-1000-1000-8000-00805F9BAAAA");
	
	
	public static final UUID BCP_SERVICE_UUID       = UUID.fromString("40000000-0000-1000-8000-00805F9BAAAA");
	public static final UUID BCP_UPLINK_UUID        = UUID.fromString("40000000-2000-1000-8000-00805F9BAAAA");
	public static final UUID BCP_DOWNLINK_UUID      = UUID.fromString("40000000-1000-1000-8000-00805F9BAAAA");

	//@formatter:on
}
