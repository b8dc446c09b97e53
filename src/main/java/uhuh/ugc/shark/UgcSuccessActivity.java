package uhuh.ugc.shark;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;

/**
 * Shown after a video is published: the cover the editor made ("cover_path"); a tap closes it.
 * "categoryId" and "ugc_data" come along for the screens after it.
 */
public class UgcSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView cover = new ImageView(this);
        String coverPath = getIntent().getStringExtra("cover_path");
        if (coverPath != null) {
            cover.setImageBitmap(BitmapFactory.decodeFile(coverPath));
        }
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(cover);
    }
}
