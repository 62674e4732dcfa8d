package com.alibaba.triver.container;

/**
 * The container activity of an app started in the main process.
 */
public class TriverMainActivity extends TriverSubActivity {
}
