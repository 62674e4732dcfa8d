package com.alibaba.ariver.app.api.ui.loading;

import com.alibaba.ariver.app.api.EntryInfo;

import java.util.Map;

// Stand-in for the mini-app kernel's SplashView: the loading view shown while an app starts.
public interface SplashView {
    enum Status {
        WAITING,
        LOADING,
        ERROR,
        EXIT
    }

    interface ExitListener {
        void onExit();
    }

    void showLoading(EntryInfo entryInfo);

    void update(EntryInfo entryInfo);

    void showError(String error, String errorMsg, Map<String, String> errorUserData);

    void exit(ExitListener exitListener);

    Status getStatus();

    boolean backPressed();
}
