/*
 * Manages at most one MediaRecorder. start creates and starts it for a file in the voice
 * directory, stop ends and releases it, and getAmplitude reads its level in between. A null
 * mRecorder means idle, so extra starts are ignored and stop or getAmplitude while idle do
 * nothing.
 */
package com.obdezo.teacher.utils;

import android.media.MediaRecorder;
import android.os.Environment;

/**
 * 录音：AMR 格式保存到 SD 卡 SystemParams.VOICE_PATH 下
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音
	 * 
	 * @param name
	 *            文件名，如 1420000000000.amr
	 */
	public void start(String name) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			// Without mounted external storage no recorder is created, so a later stop does
			// nothing.
			return;
		}
		// A start during an ongoing recording is ignored and keeps writing the first file.
		if (mRecorder == null) {
			String dir = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + SystemParams.VOICE_PATH;
			SafeUtils.checkPathExist(dir);
			mRecorder = new MediaRecorder();
			// MediaRecorder needs source, then format, then encoder and output file, all set
			// before prepare.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(dir + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				L.e("SoundMeter", "start error : " + e);
				// On failure the recorder is released and cleared, so the object is idle again.
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	/**
	 * 停止录音
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时 stop 会抛出异常
				L.e("SoundMeter", "stop error : " + e);
			}
			// Released even when stop threw, so the next start can create a fresh recorder.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，0 ~ 12 左右
	 */
	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;
	}
}
