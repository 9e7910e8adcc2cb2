package com.renranor.asforum.forum.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.renranor.asforum.emoji.SounderFileUtil;

import java.io.File;

/**
 * "Hold to talk" button: pressing it records from the microphone into a new AMR file in the voice
 * folder (SounderFileUtil), releasing it ends the recording. The listener then hears state 2
 * (a clip was recorded; getFileName() names it) or state 1 (nothing kept: the finger slid off
 * the button, the clip was shorter than a second, or the recorder failed).
 */
public class RecordVoiceBtnController extends Button {

	public interface RecordListener {
		void onRecordStateChanged(int state);
	}

	private static final long MIN_DURATION_MS = 1000;

	private RecordListener listener;
	private MediaRecorder recorder;
	private String fileName;
	private long startTime;

	public RecordVoiceBtnController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	/** Name of the last recorded file, within SounderFileUtil's folder. */
	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			return true;
		case MotionEvent.ACTION_UP:
			boolean inside = event.getX() >= 0 && event.getX() <= getWidth()
					&& event.getY() >= 0 && event.getY() <= getHeight();
			stopRecording(inside);
			return true;
		case MotionEvent.ACTION_CANCEL:
			stopRecording(false);
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void startRecording() {
		fileName = System.currentTimeMillis() + ".amr";
		setText("松开结束");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(SounderFileUtil.getSounderFilePath(fileName));
			recorder.prepare();
			recorder.start();
			startTime = SystemClock.elapsedRealtime();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	private void stopRecording(boolean keep) {
		setText("按住说话");
		if (recorder == null) {
			Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
			notifyState(1);
			return;
		}
		boolean longEnough = SystemClock.elapsedRealtime() - startTime >= MIN_DURATION_MS;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped before any audio arrived
			longEnough = false;
		}
		recorder.release();
		recorder = null;
		if (keep && longEnough) {
			notifyState(2);
		} else {
			if (keep) {
				Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
			}
			new File(SounderFileUtil.getSounderFilePath(fileName)).delete();
			notifyState(1);
		}
	}

	private void notifyState(int state) {
		if (listener != null) {
			listener.onRecordStateChanged(state);
		}
	}
}
