package com.alibaba.wireless.security.open.dynamicdataencrypt;

// Stand-in for the security guard's dynamic encryption component.
public interface IDynamicDataEncryptComponent {
    String dynamicEncryptDDp(String input);

    String dynamicDecryptDDp(String input);
}
