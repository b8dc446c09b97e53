/*
 * Divides decimals with half-up rounding and formats doubles without grouping or trailing zeros.
 */
package com.lorvidor.lazymelon.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {


    /**
     * Two decimals, half-up: divide(2, 3) gives 0.67.
     */
    public static double divide(double data1, double data2){
        return divide(data1, data2, 2);
    }

    /**
     * Going through Double.toString keeps the short decimal form, so 0.1 is 0.1 and not its binary
     * expansion; a zero divisor throws ArithmeticException.
     */
    public static double divide(double data1, double data2, int scale){
        return new BigDecimal(Double.toString(data1))
                .divide(new BigDecimal(Double.toString(data2)),
                        scale,
                        BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Gives up to eleven fraction digits with DecimalFormat's default half-even rounding, so 2.50
     * becomes "2.5" and 3.0 becomes "3".
     */
    public static String format(double data){
        DecimalFormat df=new DecimalFormat("###################.###########");
        return df.format(data);
    }

}
