/*
 * Integer constants for DLIB interface ids and masks. Each interface id has its low 16 bits at
 * zero. The producer mask sets only bit 30, and the consumer mask is zero.
 */
package com.bralador.javacomm.bt;

/** Thor frame definitions */
public class ThorFrame {
	//@formatter:off
	public static final int DLIB_CONSUMER_INTERFACE_MASK     = 0x00000000;
	public static final int DLIB_PRODUCER_INTERFACE_MASK     = 0x40000000;

	public static final int THOR_DLIB_PEER_INTERFACE_RESPONSE_ID      = 0x20020000;
	public static final int THOR_DLIB_PEER_INTERFACE_REQUEST_ID       = 0x20010000;
	
	public static final int THOR_DLIB_BCP_DOWNSTREAM_INTERFACE_ID	= 0x200D0000;
	public static final int THOR_DLIB_BCP_UPSTREAM_INTERFACE_ID		= 0x200E0000;
	
	//@formatter:on
}
