/*
 * Supplies the charge type integer placed in each deposit order request.
 */
package com.zalretor.charge;

public interface ChargeTypeProvider {

    int getType();

}
