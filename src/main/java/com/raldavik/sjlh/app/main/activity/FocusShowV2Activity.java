/*
 * Shows an image from the "adv_image" extra. Tapping it opens the "adv_content" page through
 * NewPageGenerator and closes this screen, while the close view only closes. The screen finishes
 * at once when there is no intent or either extra is null or empty.
 */
package com.raldavik.sjlh.app.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldavik.sjlh.app.main.R;
import com.raldavik.sjlh.app.main.toolkit.NewPageGenerator;

public class FocusShowV2Activity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_focus_show_v2);

        if (getIntent()==null) {
            finish();
            return;
        }
        final String contentUrl=getIntent().getStringExtra("adv_content");
        String imgUrl=getIntent().getStringExtra("adv_image");

        if (TextUtils.isEmpty(contentUrl)||TextUtils.isEmpty(imgUrl)) {
            finish();
            return;
        }

        ImageView content= (ImageView) findViewById(R.id.focus_show_content);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPageGenerator.startNewPage(FocusShowV2Activity.this, contentUrl);
                finish();
            }
        });
        View close= findViewById(R.id.focus_show_close);
        // The image loads asynchronously, and taps are accepted even before it appears.
        ImageLoader.getInstance().displayImage(imgUrl,content);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }




    /**
     * No exit transition, so the screen vanishes without animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

}
