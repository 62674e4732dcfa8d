package com.alipay.android.phone.mobilesdk.socketcraft;

public final class R {
}
