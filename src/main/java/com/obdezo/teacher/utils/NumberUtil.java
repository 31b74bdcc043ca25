/*
 * Divides two doubles and truncates the quotient toward zero, so -7 / 2 gives -3; a zero divisor
 * throws ArithmeticException from BigDecimal.
 */
package com.obdezo.teacher.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字运算
 */
public class NumberUtil {

	/**
	 * 除法，结果舍去小数取整，如 599 / 5 = 119
	 */
	public static int div(double v1, double v2) {
		return BigDecimal.valueOf(v1)
				.divide(BigDecimal.valueOf(v2), 0, RoundingMode.DOWN)
				.intValue();
	}
}
