package com.alibaba.alibcprotocol.container;

// Stand-in for the Baichuan protocol's AlibcBaseContainer: a container that trade URLs are routed to, by tag.
public interface AlibcBaseContainer {
    String getContainerTag();
}
