// Stand-in for the camera code scanner library (not served): the camera's focus mode. There is no
// lens here, so it is only kept.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
