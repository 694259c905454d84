// Stand-in for the camera code scanner library (not served): what the scanner does after a decode.
package com.budiyev.android.codescanner;

public enum ScanMode {
    /** Decode one code, then stop decoding until the preview is started again. */
    SINGLE
}
