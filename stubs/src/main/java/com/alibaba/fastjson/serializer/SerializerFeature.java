/* Stand-in for fastjson's serializer features (outside code): accepted and not needed by the Jackson-backed stand-in. */
package com.alibaba.fastjson.serializer;

public enum SerializerFeature {
    DisableCircularReferenceDetect,
    WriteNonStringKeyAsString
}
