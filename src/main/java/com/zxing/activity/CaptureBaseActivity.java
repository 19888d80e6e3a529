/*
 * Runs a camera barcode scanner and routes each decoded text by an open mode taken from the
 * intent. The default mode hands the text to the subclass. The add mode collects codes that are
 * neither in a supplied list nor already collected. The select mode collects codes that are in the
 * supplied list, once each. The camera is opened in onResume if the preview surface already
 * exists, otherwise in surfaceCreated, and onPause stops the decode handler and closes it again.
 * initParams and bindEvents read view fields that a subclass must assign before calling them.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornemex.youshang.android.scm.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Initial the camera
 * 
 */
public abstract class CaptureBaseActivity extends Activity implements
		SurfaceHolder.Callback {
	/**
	 * 当前需要连续多次扫描
	 * */
	public static final int MODE_ADD_SERIAL = 1;
	/**
	 * 当前需要选择多个序列号
	 * */
	public static final int MODE_SELECT_SERIAL = 2;
	public static final int MODE_DEFAULT = 0;

	public static final String KEY_OPEN_MODE = "KEY_OPEN_MODE";
	public static final String KEY_SERIAL_LIST = "KEY_SERIAL_LIST";
	/**
	 * Delay in milliseconds before scanning resumes after a rejected code.
	 */
	public static final long DEFAUL_TIME = 2500;
	public static final String KEY_OPEN_DIR_FRONT = "KEY_OPEN_DIR_FRONT";

	private int mOpenMode = MODE_DEFAULT;
	private boolean mOpenFrontCamera = false;

	/**
	 * The log tag is CaptureActivity's simple name, not this class's.
	 */
	private static final String TAG = CaptureActivity.class.getSimpleName();

	protected ImageView scanLine;
	protected TextView tv_finish, tv_next, tv_last_scan, tv_total_scan;
	protected LinearLayout ll_button_view, ll_title_back;
	protected CheckBox cbFlash;

	protected ViewfinderView viewfinderView;

	/**
	 * Chooses whether onResume can open the camera at once or must wait for surfaceCreated.
	 */
	private boolean hasSurface;

	private boolean playBeep;
	private boolean vibrate;

	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;

	/**
	 * 提示音音量
	 * */
	private static final float BEEP_VOLUME = 0.10f;
	/**
	 * 震动持续时间
	 * */
	private static final long VIBRATE_DURATION = 200L;
	protected TranslateAnimation lineAnimation;
	private String characterSet;
	/**
	 * Created by initCamera once the driver opens and nulled in onPause, so getHandler can return
	 * null.
	 */
	private CaptureActivityHandler handler;
	private Vector<BarcodeFormat> decodeFormats;
	private List<String> mSerialList;
	/**
	 * Only created in the two non-default modes; it stays null in the default mode.
	 */
	private ArrayList<String> mResultList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		initData();
	}

	protected void initData() {
		// Must run before onResume, which relies on CameraManager.get().
		CameraManager.init(getApplication(), getIsTopScan(), true);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		// The scan line slides from the top of its parent down to 0.9 of its height over 4500 ms
		// and restarts from the top each time.
		lineAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.9f);
		lineAnimation.setDuration(4500);
		lineAnimation.setRepeatCount(Animation.INFINITE);
		lineAnimation.setRepeatMode(Animation.RESTART);

		if (getIntent() != null) {
			mOpenFrontCamera = getIntent().getBooleanExtra(KEY_OPEN_DIR_FRONT, false);
		}
	}

	public abstract int getContentView();

	public abstract boolean getIsTopScan();

	/**
	 * Only the non-default modes change anything here. They read the supplied serial list, show
	 * the counters, hide the buttons and wire up the next and finish actions.
	 */
	protected void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			mOpenMode = intent.getIntExtra(KEY_OPEN_MODE, MODE_DEFAULT);
			if (mOpenMode != MODE_DEFAULT) {
				mSerialList = intent.getStringArrayListExtra(KEY_SERIAL_LIST);
				mResultList = new ArrayList<>();
				if (tv_last_scan != null) {
					tv_last_scan.setVisibility(View.VISIBLE);
				}
				if (tv_total_scan != null) {
					tv_total_scan.setVisibility(View.VISIBLE);
				}

				if (ll_button_view != null) {
					ll_button_view.setVisibility(View.INVISIBLE);
				}

				if (tv_next != null) {
					tv_next.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After at least one accepted code, next is swapped for finish.
							// Tapping next restarts the preview and, after 500 ms, decoding.
							if (mResultList.size() > 0) {
								ll_button_view.setVisibility(View.VISIBLE);
								tv_next.setVisibility(View.GONE);
								tv_finish.setVisibility(View.VISIBLE);
							} else {
								ll_button_view.setVisibility(View.INVISIBLE);
							}

							CameraManager.get().startPreview();
							restartPreviewAfterDelay(500);
						}
					});
				}

				if (tv_finish != null) {
					tv_finish.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("RESULT", mResultList);
							intent.putExtras(bundle);
							// -1 is Activity.RESULT_OK; the collected codes go back under the key
							// "RESULT".
							CaptureBaseActivity.this.setResult(-1, intent);
							CaptureBaseActivity.this.finish();
						}
					});
				}
			}
		}
	}

	protected void bindEvents() {
		cbFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A null or empty flash mode leaves the torch untouched. Otherwise the torch is
				// switched only when its current mode differs from the requested state.
				if(CameraManager.get().getFlashMode() == null || CameraManager.get().getFlashMode().equals("")){
					return;
				}
				if (isChecked) {
					if (!CameraManager.get().getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
						CameraManager.get().turnOnFlash();
					}
				} else {
					if (!CameraManager.get().getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
						CameraManager.get().turnOffFlash();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise opening waits for the
		// surfaceCreated callback.
		if (hasSurface) {
			initCamera(surfaceHolder, mOpenFrontCamera);
		} else {
			surfaceHolder.addCallback(CaptureBaseActivity.this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal turns the beep off, while vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		// onPause turns the torch off and closes the driver, so a checked box lights it again
		// here.
		if (cbFlash != null && cbFlash.isChecked()) {
			CameraManager.get().turnOnFlash();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (cbFlash != null && cbFlash.isChecked()) {
			CameraManager.get().turnOffFlash();
		}
		
		// Decoding is stopped before the driver closes. Nulling the handler makes the next
		// initCamera build a fresh one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Resets the inactivity timer, signals the user and stops the scan line before
		// dispatching. An empty result only shows a toast and does not restart the preview.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		String resultString = result.getText();

		if(scanLine != null){
			scanLine.clearAnimation();
			scanLine.setVisibility(View.INVISIBLE);
		}
		
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(CaptureBaseActivity.this, "扫描失败!", Toast.LENGTH_SHORT).show();
		} else {
			switch (mOpenMode) {
			case MODE_ADD_SERIAL:
				handlerAddSerialResult(resultString);
				break;
			case MODE_SELECT_SERIAL:
				handlerSelectSerialResult(resultString);
				break;
			default:
				handleScanDecode(resultString);
				break;
			}
		}
	}

	private void initCamera(SurfaceHolder surfaceHolder, boolean openFrontCamera) {
		try {
			// An IOException or RuntimeException while opening returns with no handler, so nothing
			// decodes until the camera is opened again.
			CameraManager.get().openDriver(surfaceHolder, openFrontCamera);
			// Subclasses returning true from isOrientationLand get display orientation 0.
			if(isOrientationLand()){
			   Camera camera = CameraManager.get().getCamera();
			   if(camera != null){
				   camera.setDisplayOrientation(0);
			   }else{
				   Log.i(TAG, "camera null");
			   }
			}		
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(CaptureBaseActivity.this, decodeFormats, characterSet);
		}
	}

	protected boolean isOrientationLand() {
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder, mOpenFrontCamera);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built at most once, and only while beeping is allowed. An IOException
		// leaves it null, so playBeepSoundAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
		private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds so that the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 播放声音 震动
	 */
	protected void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}

		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * The restart_preview message is posted to the handler after delayMS, while the scan line is
	 * shown and restarted at once. scanLine must already be set.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		scanLine.setVisibility(View.VISIBLE);
		lineAnimation.reset();
		scanLine.startAnimation(lineAnimation);
	}

	private void handlerAddSerialResult(String resultString) {
		// For example, with a supplied list [A, B], scanning A shows a toast and resumes after
		// 2500 ms. Scanning C adds it, sets the counter to 1 and stops the preview until next is
		// tapped.
		if (mSerialList == null || mResultList == null) {
			return;
		}
		// 序列号已经在列表内或者序列号已经被添加过了
		if (mSerialList.contains(resultString) || mResultList.contains(resultString)) {
			Toast.makeText(CaptureBaseActivity.this, "序列号已存在", Toast.LENGTH_SHORT).show();
			restartPreviewAfterDelay(DEFAUL_TIME);
		} else {
			mResultList.add(resultString);
			tv_total_scan.setText(getString(R.string.has_scan_num, mResultList.size()));
			tv_last_scan.setText(resultString);
			tv_next.setVisibility(View.VISIBLE);
			ll_button_view.setVisibility(View.VISIBLE);
			CameraManager.get().stopPreview();
		}
	}

	/**
	 * The reverse test of add mode. With a list [A, B], scanning A twice accepts it once and then
	 * shows a toast, and scanning C is refused.
	 */
	private void handlerSelectSerialResult(String resultString) {
		if (mSerialList == null) {
			return;
		}
		if (mSerialList.contains(resultString)) {
			// mResultList is not checked here; initParams creates it whenever the mode is not
			// default.
			if (!mResultList.contains(resultString)) {
				mResultList.add(resultString);
				tv_total_scan.setText(getString(R.string.has_scan_num, mResultList.size()));
				tv_last_scan.setText(resultString);
				tv_next.setVisibility(View.VISIBLE);
				ll_button_view.setVisibility(View.VISIBLE);
				CameraManager.get().stopPreview();
			} else {
				Toast.makeText(CaptureBaseActivity.this, "序列号已选中", Toast.LENGTH_SHORT).show();
				restartPreviewAfterDelay(DEFAUL_TIME);
			}
		} else {
			Toast.makeText(CaptureBaseActivity.this, "序列号不存在", Toast.LENGTH_SHORT).show();
			restartPreviewAfterDelay(DEFAUL_TIME);
		}
	}

	/**
	 * In the default mode this class does not restart the preview after a decode.
	 */
	public abstract void handleScanDecode(String barcode);

}
