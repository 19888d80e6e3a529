/*
 * Decodes an image file named in the launching intent, shows it in a CropView and, when the user
 * confirms, saves the cropped area as a JPEG and returns its path. Decoding runs on a background
 * thread. checkOptions reads the size, type and EXIF rotation, calculateSize picks a subsampling
 * factor from the screen size, and the rotated bitmap goes to the view on the UI thread. A saved
 * file larger than MAX_SIZE is rejected and the user stays on the screen.
 */
package com.dornemex.youshang.android.scm.ui.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.dornemex.sdk.common.util.DateUtils;
import com.dornemex.youshang.task.AsyncTaskRunner;
import com.dornemex.youshang.android.scm.R;
import com.dornemex.youshang.android.scm.YSApplication;
import com.dornemex.youshang.android.scm.common.StreamUtils;
import com.dornemex.youshang.android.scm.common.util.ToastUtil;
import com.dornemex.youshang.android.scm.ui.view.CropView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class CropImageActivity extends Activity {
    
    
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes, compared with the length of the saved file.
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024L; // 5M
    private CropView cropView;
    /**
     * The unrotated decoded bitmap, whose width and height are read again on the UI thread to size
     * the view.
     */
    private Bitmap bm = null;
    /**
     * Output directory, read from the intent before decoding starts; onCropClick appends a slash
     * and a file name to it.
     */
    private String cropDir;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        YSApplication.addActivity(this);
        initView();
        // Both extras fall back to the screen width, so with neither given the frame is a square
        // as wide as the screen.
        cropView.setFrameSize(getIntent().getIntExtra("frame_width",
                getResources().getDisplayMetrics().widthPixels), getIntent()
                .getIntExtra("frame_height",
                        getResources().getDisplayMetrics().widthPixels));
        setData(cropView);
    }
    
    private void setData(final CropView cropView) {
        final String path = getIntent().getStringExtra("path");
        cropDir = getIntent().getStringExtra("crop_dir");
        AsyncTaskRunner.runInBackground(new Runnable() {
            
            @Override
            public void run() {
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // checkOptions must run first, because it fills opt with the image bounds and
                    // returns the rotation that calculateSize uses to swap width and height.
                    final int rotation = checkOptions(opt, path);
                    calculateSize(opt, rotation);
                    
                    bm = BitmapFactory.decodeFile(path, opt);
                    
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    // The EXIF rotation is applied to a copy, and with rotation 0 the matrix is
                    // the identity. The copy is held by a SoftReference, which the garbage
                    // collector may clear under memory pressure before the view uses it.
                    final SoftReference<Bitmap> r = new SoftReference<Bitmap>(Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true));
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            // In both branches the arguments are the rotated copy's height and
                            // then its width, since at 90 or 270 degrees the decoded width becomes
                            // the height.
                            cropView.setBitmap(r, rotation == 0 || rotation == 180 ? bm.getHeight() : bm.getWidth(), rotation == 0 || rotation == 180 ? bm.getWidth() : bm.getHeight());
                        }
                    });
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ToastUtil.showToast(CropImageActivity.this, "设置图片失败请重新选择图片");
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ToastUtil.showToast(CropImageActivity.this, "设置图片失败请重新选择图片");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            ToastUtil.showToast(CropImageActivity.this, "设置图片失败请重新选择图片");
                        }
                    });
                }
                
            }
        });
    }
    
    private void calculateSize(BitmapFactory.Options opt, int rotation) {
        int viewWidth = getResources().getDisplayMetrics().widthPixels;
        int viewHeight = getResources().getDisplayMetrics().heightPixels;
        int imgWidth = rotation == 0 || rotation == 180 ? opt.outWidth
                : opt.outHeight;
        int imgHeight = rotation == 0 || rotation == 180 ? opt.outHeight
                : opt.outWidth;
        // Example: a 4000x3000 photo at rotation 0 on a 1080x1920 screen gives scaleX =
        // round(3.70) = 4 and scaleY = round(1.56) = 2. The smaller value, 2, is used, so neither
        // side shrinks below about the screen size.
        int scaleX = Math.round((imgWidth) / ((float) viewWidth));
        int scaleY = Math.round((imgHeight) / ((float) viewHeight));

        opt.inSampleSize = scaleX < scaleY ? scaleX : scaleY;

        // An image smaller than about half the screen in either dimension rounds to 0, which is
        // replaced by 1 so the image decodes at full size.
        if (opt.inSampleSize == 0) {
            opt.inSampleSize = 1;
        }
    }
    
    private int checkOptions(BitmapFactory.Options opt, String path)
            throws IOException {
        // With inJustDecodeBounds set to true, decodeFile reads only the header into outWidth,
        // outHeight and outMimeType and returns no bitmap.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // Only JPEG and TIFF are checked for EXIF orientation; other types are treated as upright.
        if ("image/jpeg".equals(opt.outMimeType)
                || "image/tiff".equals(opt.outMimeType)) {
            // Each return path resets inJustDecodeBounds to false, so the later decode in setData
            // returns pixels.
            opt.inJustDecodeBounds = false;
            ExifInterface exif = new ExifInterface(path);
            if (null != exif) {
                int type = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                // Mirrored and transposed orientation values match no case and give 0.
                switch (type) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        opt.inJustDecodeBounds = false;
        return 0;
    }

    private void initView() {
        cropView = (CropView)findViewById(R.id.cropView);
        cropView.setOnCropButtonClickListener(new CropView.CropButtonClickListener() {
            
            @Override
            public void onCropClick() {
                // The file name is the current time to the second, so two crops within the same
                // second target the same file and the second overwrites the first.
                String cropToPath = cropDir + "/"
                        + DateUtils.formatNow("yyyyMMddHHmmss") + ".jpg";
                File newFile = new File(cropToPath);
                File parent = newFile.getParentFile();
                // Missing directories are created before the file is written.
                if(!parent.exists()) {
                    parent.mkdirs();
                }
                try {
                    newFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The bitmap is taken from the view at click time; if writing fails, the user
                    // sees a toast and stays on the screen.
                    StreamUtils.saveBitmap(cropView.getCroppedBitmap(CropImageActivity.this), cropToPath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(CropImageActivity.this, "保存图片失败请重新选择图片");
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(CropImageActivity.this, "保存图片失败请重新选择图片");
                    return;
                }
                // The size check runs after writing, so an oversized file remains on disk while
                // the user is asked to pick another image.
                if(new File(cropToPath).length() > MAX_SIZE){
                    Toast.makeText(CropImageActivity.this, "图片大小超过最大限制:5M, 请重新选择图片", Toast.LENGTH_LONG).show();
                    return;
                }
                // Success returns the saved path under the "path" extra with RESULT_OK, while
                // cancel finishes with no result set, which Android reports as RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("path", cropToPath);
                setResult(RESULT_OK, intent);
                finish();
            }
            
            @Override
            public void onCancelClick() {
                finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        // The view is released and cleared before the activity is removed from the application's
        // activity list.
        cropView.release();
        cropView = null;
        YSApplication.removeActivity(this);
        super.onDestroy();
    }
    
}
