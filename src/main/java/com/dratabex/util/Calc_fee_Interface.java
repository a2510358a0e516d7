/*
 * Declares one method that returns a fee for a start and an end Date.
 */
package com.dratabex.util;

import java.util.Date;

public interface Calc_fee_Interface {
    abstract public double calc_park_fee(Date dtbegin, Date dtend);
}
