package com.alibaba.ariver.mtop.monitor;

import com.alibaba.ariver.kernel.common.Proxiable;

// Stand-in for the mini-app kernel's RVCountDispatcher: hands counting events (1 network, 2 mtop,
// 3 resource) to the listeners of their type.
public interface RVCountDispatcher extends Proxiable {
    void dispatch(CountEvent event);

    void addListener(int type, CountListener listener);

    void removeListener(int type, CountListener listener);

    interface CountListener {
        void onEvent(CountEvent event);
    }

    class CountEvent {
        public int type;
        public long costTime;

        public int getType() {
            return type;
        }
    }

    class NetworkEvent extends CountEvent {
        public int action;
        public long duration;

        public NetworkEvent() {
            type = 1;
        }
    }

    class MtopEvent extends CountEvent {
        public int action;
        public long duration;

        public MtopEvent() {
            type = 2;
        }
    }

    class ResourceEvent extends CountEvent {
        public int action;

        public ResourceEvent() {
            type = 3;
        }
    }
}
