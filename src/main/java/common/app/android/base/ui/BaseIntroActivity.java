/*
 * Builds a full-screen title page in code, with the title image cropped to fill and the app name
 * centered on top. After 1500 ms it starts the activity class that the application names, then
 * finishes itself. The delayed start is posted on a Handler field so that onDestroy can cancel it.
 */
package common.app.android.base.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.drawable.DrawableRes;
import app.main.AppInstance;

/**
 * The launcher: the title page with the app's name, then, after a moment, the main activity.
 */
public class BaseIntroActivity extends AppCompatActivity {
  private final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final AppInstance app = (AppInstance) getApplication();

    ImageView image = new ImageView(this);
    image.setImageResource(DrawableRes.title_page);
    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    TextView title = new TextView(this);
    title.setText(app.getProject().getAppName());
    title.setTextColor(Color.WHITE);
    title.setTextSize(32);
    title.setGravity(Gravity.CENTER);

    FrameLayout page = new FrameLayout(this);
    page.addView(image);
    // A FrameLayout draws later children on top, so the title goes in after the image.
    page.addView(title);
    setContentView(page);

    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        startActivity(new Intent(BaseIntroActivity.this, app.getMainActivityClass()));
        // finish removes the title page, so Back from the main activity does not return to it.
        finish();
      }
    }, 1500);
  }

  /**
   * A title page that is left or re-created before the delay does not start the main activity.
   */
  @Override
  protected void onDestroy() {
    // A null token removes every pending callback of this handler.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }
}
