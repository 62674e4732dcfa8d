package com.alipay.mobile.jsengine;

public final class R {
}
