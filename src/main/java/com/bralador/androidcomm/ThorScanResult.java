/*
 * Wraps an Android BLE scan result together with the address of the device it came from. Equality,
 * hashing and ordering all go by that address alone, so repeated scans of one device count as the
 * same entry however their signal strength differs.
 */
package com.bralador.androidcomm;

import android.bluetooth.le.ScanResult;

import com.bralador.javacomm.bt.BleAddress;

public class ThorScanResult implements Comparable<ThorScanResult> {
    private final BleAddress addr;
    private final ScanResult res;

    ThorScanResult(ScanResult res, BleAddress addr) {
        this.addr = addr;
        this.res = res;
    }

    public ScanResult getRes() { return res; }

    public BleAddress getBleAddress() {
        return this.addr;
    }

    public byte[] getManufacturerSpecificData() {
        // Reads only the manufacturer data stored under the vendor id that BtConnection supplies.
        return res.getScanRecord().getManufacturerSpecificData(BtConnection.Companion.getVendorId());
    }

    public int getTxPowerLevel() {
        return res.getScanRecord().getTxPowerLevel();
    }

    public int getRssi() {
        return res.getRssi();
    }

    @Override
    public String toString() {
        return addr + ": " + getRssi();
    }

    @Override
    public boolean equals(Object other) {
        if(other == this)
            return true;
        if(!(other instanceof ThorScanResult))
            return false;
        ThorScanResult otherThorScanResult = (ThorScanResult) other;
        // Signal strength and scan record play no part; only the addresses are compared.
        return otherThorScanResult.getBleAddress().equals(addr);
    }

    @Override
    public int hashCode() {
        // Uses the address text, the same key that compareTo orders by.
        return addr.toString().hashCode();
    }

    @Override
    public int compareTo(ThorScanResult thorScanResult) {
        // A null argument yields -1, ordering this result before it.
        if(thorScanResult == null)
            return -1;
        // Orders by address text, so "AA:…" sorts before "BB:…".
        return addr.toString().compareTo(thorScanResult.getBleAddress().toString());
    }
}
