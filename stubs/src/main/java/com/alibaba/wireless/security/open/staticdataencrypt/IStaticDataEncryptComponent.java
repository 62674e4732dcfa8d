package com.alibaba.wireless.security.open.staticdataencrypt;

// Stand-in for the security guard's static encryption component.
public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(int mode, String key, String input, String authCode);

    String staticSafeDecrypt(int mode, String key, String input, String authCode);
}
