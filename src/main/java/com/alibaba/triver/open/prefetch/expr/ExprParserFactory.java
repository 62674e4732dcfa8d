/*
 * Builds PrefetchExprParser instances; PrefetchExprParser.setFactory swaps which one create2 uses.
 */
package com.alibaba.triver.open.prefetch.expr;

public interface ExprParserFactory {
    PrefetchExprParser create(ExprParserParams params);
}
