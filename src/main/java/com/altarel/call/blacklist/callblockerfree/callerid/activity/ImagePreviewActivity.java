/*
 * onCreate inflates the preview layout and passes the extra's string straight to Glide, which
 * loads it asynchronously into the single ImageView. Nothing else on this screen reads or changes
 * the image.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.altarel.call.blacklist.callblockerfree.callerid.R;

/**
 * Shows the photo passed in the "image" extra full screen.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        ImageView imageView = (ImageView) findViewById(R.id.ivPreview);
        Glide.with(this).load(getIntent().getStringExtra("image")).into(imageView);
    }
}
