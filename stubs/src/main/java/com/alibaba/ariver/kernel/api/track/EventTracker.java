package com.alibaba.ariver.kernel.api.track;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

// Stand-in for the mini-app kernel's event tracker proxy: the launch stages, costs, errors and events of a node.
public interface EventTracker extends Proxiable {
    Event stub(Node node, String key);

    Event stub(Node node, String key, long start);

    Event cost(Node node, String key, long end);

    Event error(Node node, String key, String msg);

    Event whiteScreen(Node node, String key, String code, Map<String, Object> checkItem);

    Event whiteScreen(Node node, String key, String point, String code, Map<String, Object> checkItem);

    Event whiteScreen(String key, String code, Map<String, Object> checkItem);

    Event interceptLoad(Node node, String type, Map<String, Object> params);

    void event(Node node, Event event);

    void addAttr(Node node, String key, String attrKey);

    void logPageAbnormal(Node node);
}
