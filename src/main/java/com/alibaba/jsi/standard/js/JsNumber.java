/*
 * A Java-side number that remembers whether it came from an int; that flag shapes both its text
 * form and its copies.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

import java.math.BigDecimal;

// Java和JavaScript中number值相互转换，整数构造时保留整数标记
public class JsNumber extends JsPrimitiveBase {
    private final double value;
    private final boolean integer;

    public JsNumber(double v) {
        this.value = v;
        this.integer = false;
    }

    public JsNumber(int v) {
        this.value = v;
        this.integer = true;
    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public boolean isInteger() {
        return integer;
    }

    public double getValue() {
        return value;
    }

    @Override
    public String toJsStringValue(JsContext ctx) {
        if (integer) {
            return String.valueOf((int) value);
        }
        // Whole doubles below 1e21 print without a decimal point, as in JS: 3.0 gives "3" and -0.0
        // gives "0". A value like 2.5 stays "2.5". NaN, the infinities and 1e21 fall through to
        // Java's form, for example "1.0E21".
        if (value == Math.rint(value) && Math.abs(value) < 1e21) {
            return BigDecimal.valueOf(value).toBigInteger().toString();
        }
        return String.valueOf(value);
    }

    @Override
    public JsValue copy(JsContext ctx) {
        // The copy keeps the integer flag, so an int-built number still prints without a fraction.
        return integer ? new JsNumber((int) value) : new JsNumber(value);
    }
}
