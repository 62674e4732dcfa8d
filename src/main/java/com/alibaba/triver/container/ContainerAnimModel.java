/*
 * Serializable so it can travel as an intent extra; the values are the resource ids that
 * overridePendingTransition takes.
 */
package com.alibaba.triver.container;

import java.io.Serializable;

/**
 * The four window animations of a container activity: entering (front and the activity behind) and exiting.
 */
public class ContainerAnimModel implements Serializable {
    public int frontEnterAnim;
    public int backgroundEnterAnim;
    public int frontExitAnim;
    public int backgroundExitAnim;
}
