/*
 * Holds a product code, its ThorApplicationParameters and two flags, duovac and retention bar, in
 * final fields that are set once by the constructor and read through getters.
 */
package com.bralador.thor;

public class AutomationPlate {

    private final String productCode;
    private final ThorApplicationParameters params;
    private final boolean duovac;
    private final boolean retentionBar;

    /**
     * Package-private, so only classes in com.bralador.thor can build a plate; no argument is
     * checked for null.
     */
    AutomationPlate(String productCode, ThorApplicationParameters params,
                    boolean duovac, boolean retentionBar) {
        this.productCode = productCode;
        this.params = params;
        this.duovac = duovac;
        this.retentionBar = retentionBar;
    }

    public String getProductCode() {
        return productCode;
    }

    public ThorApplicationParameters getParams() {
        return params;
    }

    public boolean hasRetentionBar() {
        return retentionBar;
    }

    public boolean hasDuovac() {
        return duovac;
    }
}
