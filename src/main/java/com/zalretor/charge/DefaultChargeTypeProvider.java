/*
 * Default charge type RechargePopup uses until setChargeType replaces it.
 */
package com.zalretor.charge;

public class DefaultChargeTypeProvider implements ChargeTypeProvider {
    /**
     * 充值类型
     */
    @Override
    public int getType() {
        return 1;
    }
}
