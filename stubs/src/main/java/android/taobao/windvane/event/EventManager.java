package android.taobao.windvane.event;

// Stand-in for WindVane's event manager: WindVane's plugins hear of events by id (e.g. 3016, UC core
// ready); no WindVane plugin runs here, so nobody is told.
public class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(int id) {
    }
}
