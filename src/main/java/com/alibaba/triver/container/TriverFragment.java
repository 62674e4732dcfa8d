/*
 * Hosts an app inside another activity's layout. On view creation it finds the start record named
 * by its arguments and builds an AppNode and page container for it. It then runs the same load
 * flow as the container activity, with the host activity as the thread and lifetime owner. The app
 * is destroyed with the fragment.
 */
package com.alibaba.triver.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.triver.app.TriverPageContainer;

/**
 * An app shown as a fragment inside a host activity: the same start as the container activity, for the record its
 * arguments name ("record_token").
 */
public class TriverFragment extends Fragment {
    private AppNode app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or an unknown token give an empty placeholder view rather than
        // failing.
        RVAppRecord record = getArguments() != null ? RVMain.getAppRecord(getArguments().getLong("record_token", -1)) : null;
        if (record == null) {
            return new View(getActivity());
        }
        // onCreateView can run again for the same fragment; the previous app is destroyed first so
        // only one runs.
        if (app != null) {
            app.destroy();
        }
        app = new AppNode(record.getAppId(), record.getStartToken(), record.getStartParams(), record.getSceneParams());
        // false keeps the loading screen visible while the app loads.
        TriverPageContainer appContext = new TriverPageContainer(getActivity(), app, false);
        app.setAppContext(appContext);
        // Bound with no activity, unlike the container activity, which binds itself.
        record.bindClient(null, app);
        TriverSubActivity.load(getActivity(), app, appContext);
        return appContext.getRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (app != null) {
            app.destroy();
        }
    }
}
