package com.alibaba.alibcprotocol.route;

// Stand-in for the Baichuan protocol's RouteRequest: one routed trade URL.
public class RouteRequest {
}
