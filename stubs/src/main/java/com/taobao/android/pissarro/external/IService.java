package com.taobao.android.pissarro.external;

// Stand-in for the Pissarro image picker service.
public interface IService {
    void openCamera(Config config, Callback callback);

    void openAlbum(Config config, Callback callback);

    void openCameraOrAlbum(Config config, Callback callback);
}
