/*
 * A plain holder whose public fields are set directly; Serializable lets it travel as an extra.
 */
package com.alibaba.triver.embed.video.video;

import java.io.Serializable;

/**
 * A recorded, cut or picked video as broadcast to the bridge under "vedio_model": its path,
 * duration in whole seconds, size in pixels and file size in kilobytes.
 */
public class VideoModel implements Serializable {
    public String apFilePath;
    public long duration;
    public long width;
    public long height;
    /**
     * A double, so fractional kilobytes are kept.
     */
    public double size;
}
