/*
 * Formats money strings to two decimals with BigDecimal.
 */
package com.fendanix.hiibook.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额显示（元，保留两位小数）
 */
public class AmountUtil {

    /**
     * 如 "12.5" 得到 "12.50"
     */
    public static String formatAmount(String amount) {
        // "1.005" gives "1.01"; null or non-numeric input throws.
        return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
