package android.taobao.windvane.base;

// Stand-in for WindVane's ServiceWorker handler: sets the UC core's ServiceWorker client.
public interface ServiceWorkerHandler {
    void setClient();
}
