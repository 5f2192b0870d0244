/*
 * Decodes the source image and draws it through a zero-saturation color filter into a new bitmap
 * shown on screen. Save writes that bitmap as a JPEG and hands its path back to the caller.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Applies a black-and-white filter to the image of key_filter_image_path; Save writes the result to
 * the user's image folder and returns its path as key_save_image_path.
 */
public class ImageEditActivity extends BaseActivity {
    public Bitmap filtered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        Bitmap src = BitmapFactory.decodeFile(getIntent().getStringExtra("key_filter_image_path"));
        // decodeFile gives null for a missing or undecodable file, and the screen then closes with
        // no result.
        if (src == null) {
            finish();
            return;
        }
        filtered = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix gray = new ColorMatrix();
        // Saturation 0 makes the matrix turn each pixel into a gray of its luminance.
        gray.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(gray));
        new Canvas(filtered).drawBitmap(src, 0, 0, paint);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(filtered);
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    public void save() {
        // The name is the current millisecond count plus _edit.jpg, e.g. USER_IMG_PATH followed by
        // 12345_edit.jpg.
        String path = StorageMgr.USER_IMG_PATH + System.currentTimeMillis() + "_edit.jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            filtered.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // On a write error the toast shows and the screen stays open with no result set.
            showToast(R.string.comm_msg_save_failed);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("key_save_image_path", path));
        finish();
    }
}
