package com.alibaba.ariver.kernel.common;

// Stand-in for the mini-app kernel's Proxiable: marks an interface that RVProxy serves.
public interface Proxiable {
}
