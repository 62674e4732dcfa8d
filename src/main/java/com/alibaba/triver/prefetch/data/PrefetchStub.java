/*
 * Empty class with no fields or methods.
 */
package com.alibaba.triver.prefetch.data;

public class PrefetchStub {
}
