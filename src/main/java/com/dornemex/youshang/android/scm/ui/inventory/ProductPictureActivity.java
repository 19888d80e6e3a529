package com.dornemex.youshang.android.scm.ui.inventory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;

import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.ui.base.BaseFragmentActivity;
import com.dornemex.youshang.android.scm.ui.global.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gets a product picture: taken with the camera or picked from the gallery, then cropped into
 * the directory given as "path". The cropped file's path is returned as "path".
 */
public class ProductPictureActivity extends BaseFragmentActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_CROP = 3;

	private String pictureDir;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_picture);
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			setActionBarTitle(title);
		}
		pictureDir = getIntent().getStringExtra("path");
		if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
			cameraFile = new File(savedInstanceState.getString("camera_file"));
		}
		bindEvents();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getAbsolutePath());
		}
	}

	@Override
	protected void bindEvents() {
		findView(R.id.btn_picture_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir = new File(getCacheDir(), "picture");
				dir.mkdirs();
				cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
				Uri uri = FileProvider.getUriForFile(getContext(), getPackageName() + ".fileprovider", cameraFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});
		findView(R.id.btn_picture_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_GALLERY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			crop(cameraFile);
			break;
		case REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				crop(copyToCache(data.getData()));
			}
			break;
		case REQUEST_CROP:
			Intent result = new Intent();
			result.putExtra("path", data.getStringExtra("path"));
			setResult(RESULT_OK, result);
			finish();
			break;
		default:
			break;
		}
	}

	private void crop(File source) {
		if (source == null || !source.exists()) {
			showToast(R.string.picture_failed);
			return;
		}
		Intent intent = new Intent(this, CropImageActivity.class);
		intent.putExtra("path", source.getAbsolutePath());
		intent.putExtra("crop_dir", pictureDir);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * The gallery hands out a content address; the cropper needs a file.
	 */
	private File copyToCache(Uri uri) {
		File dir = new File(getCacheDir(), "picture");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
