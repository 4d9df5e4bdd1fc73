/*
 * Shows a loading dialog with a caption and a looping animated image, built from the load style
 * and the window_loading layout.
 */
package com.ks.matrix.smc.module.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.matrix.smc.R;

public class MiniCustomizeDialog
  extends Dialog
{
  TextView textView;
  ImageView imageView;

  public MiniCustomizeDialog(Context context, String text)
  {
    this(context, R.style.load, text);
  }

  /**
   * Both constructors end here; the public one only supplies the theme.
   */
  private MiniCustomizeDialog(Context context, int theme, String text) {
    super(context, theme);
    // Touching outside closes the dialog, so callers cannot rely on it staying up until dismiss.
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.window_loading);

    this.textView = ((TextView)findViewById(R.id.loading_text));
    this.textView.setText(text);

    this.imageView = ((ImageView)findViewById(R.id.loading_img));
    Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);

    // The animation starts in the constructor, so it is already running when show is first called.
    this.imageView.startAnimation(anim);

    WindowManager.LayoutParams params = getWindow().getAttributes();

    params.height = WindowManager.LayoutParams.MATCH_PARENT;
    params.width = WindowManager.LayoutParams.MATCH_PARENT;

    params.gravity = Gravity.CENTER;
  }

  public void show()
  {
    super.show();
  }

  public void dismiss()
  {
    super.dismiss();
  }
}
