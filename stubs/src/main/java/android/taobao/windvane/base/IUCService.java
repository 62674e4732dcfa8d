package android.taobao.windvane.base;

// Stand-in for WindVane's UC service: how the host wants the UC core fetched and run.
public interface IUCService<T> {
    void updateConfig(T config);

    int getCorePolicy();

    int renderMultiType();

    int gpuMultiType();

    boolean open4GDownload();
}
