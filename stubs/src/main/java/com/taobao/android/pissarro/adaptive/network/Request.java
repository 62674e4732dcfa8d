package com.taobao.android.pissarro.adaptive.network;

// Stand-in for the Pissarro image picker's network request.
public class Request {
}
