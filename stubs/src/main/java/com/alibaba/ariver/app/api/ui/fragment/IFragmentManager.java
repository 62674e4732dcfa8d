package com.alibaba.ariver.app.api.ui.fragment;

// Stand-in for the mini-app kernel's IFragmentManager: where a tab bar's pages are shown.
public interface IFragmentManager {
}
