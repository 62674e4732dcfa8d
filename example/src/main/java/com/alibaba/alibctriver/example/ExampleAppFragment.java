package com.alibaba.alibctriver.example;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.triver.open.TriverRenderCallback;
import com.alibaba.triver.open.TriverSDK;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;

/**
 * A host fragment that shows the mini-app of its "url" argument in its own view through TriverSDK.renderApp, and
 * prints what the callback gets.
 */
public class ExampleAppFragment extends Fragment {
    /** The callback's answer: "onSuccess" or "onFailure ...", null while none came. */
    volatile String result;
    private FrameLayout container;

    static ExampleAppFragment of(String url) {
        ExampleAppFragment fragment = new ExampleAppFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    FrameLayout getContainer() {
        return container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(getActivity());
        return container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String url = getArguments().getString("url");
        ExampleActivity.print("renderApp " + url);
        TriverSDK.renderApp(getActivity(), Uri.parse(url), new Bundle(), new TriverRenderCallback() {
            @Override
            public void onSuccess(OpenEmbedViewHolder holder) {
                ExampleActivity.print("renderApp " + url + " -> onSuccess");
                container.addView(holder.getContentView());
                result = "onSuccess";
            }

            @Override
            public void onFailure(String errCode, String errContent) {
                ExampleActivity.print("renderApp " + url + " -> onFailure " + errCode + " " + errContent);
                result = "onFailure " + errCode;
            }

            @Override
            public void onRefresh() {
                ExampleActivity.print("renderApp " + url + " -> onRefresh");
            }

            @Override
            public int getWidth() {
                return getResources().getDisplayMetrics().widthPixels;
            }

            @Override
            public int getHeight() {
                return getResources().getDisplayMetrics().heightPixels / 2;
            }
        });
    }
}
