package com.alibaba.alibcprotocol;

// Stand-in for the Baichuan protocol's TRiverConstant: the link code bits set while an app runs.
public class TRiverConstant {
    public static int BC_LINK_CODE = 0;
}
