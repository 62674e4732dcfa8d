/* Stand-in for fastjson's parser features (outside code): accepted and not needed by the Jackson-backed stand-in. */
package com.alibaba.fastjson.parser;

public enum Feature {
    /**
     * Ignored by parseObject here, and key order is kept anyway.
     */
    OrderedField
}
