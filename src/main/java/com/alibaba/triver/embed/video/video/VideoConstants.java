/*
 * String keys, action names, source values and labels shared by video selection code, including
 * the bundle keys for sequence ids, maximum duration and duration, and the "/Taobao/" path prefix;
 * the enabled value "1" is kept as a string so it can be compared directly with string parameters.
 */
package com.alibaba.triver.embed.video.video;

public class VideoConstants {

	public static final String getVideoInfoAction = "get_vedio_info_action";

	public static final String getVideoInfoFromAlbumAction = "get_vedio_info_from_album_action";

	public static final String videoModel = "vedio_model";

	public static final String cameraSource = "camera";

	public static final String cameraLabel = "相机";

	public static final String albumSource = "album";

	public static final String albumLabel = "相册";

	public static final String selectVideoInfoAction = "select_video_info";

	public static final String videoInfo = "video_info";

	public static final String pathKey = "path";

	public static final String taobaoPathPrefix = "/Taobao/";

	public static final String enabledValue = "1";

	public static final String selectVideoSeqIdKey = "VIDEO_SELECT_SEQ_ID";

	public static final String videoSeqIdKey = "VIDEO_SEQ_ID";

	public static final String videoActivityClassName = "com.taobao.miniapp.video.videoactivity";

	public static final String maxDurationKey = "maxDuration";

	public static final String durationKey = "duration";
}
