package com.bralador.javacomm.bt.exceptions;

/**
 * BLE not enabled error
 *
 */
public class ThorBleNotEnabledException extends ThorConfigCheckedException {

}
