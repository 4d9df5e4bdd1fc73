/*
 * Shows a dimmed loading dialog with a caption and an animated image, built from the
 * progress_dialog style with a dim amount of 0.5, and with a show that never throws.
 */
package com.ks.matrix.smc.module.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ks.matrix.smc.R;

public class MiniLoadingDialog
  extends Dialog
{
  TextView textView;
  ImageView imageView;

  public MiniLoadingDialog(Context context, String text)
  {
    this(context, R.style.progress_dialog, text);
  }

  private MiniLoadingDialog(Context context, int theme, String text) {
    super(context, theme);
    // Touching outside closes the dialog, so it may already be gone when dismiss is called.
    setCanceledOnTouchOutside(true);
    setContentView(R.layout.window_loading);

    this.textView = ((TextView)findViewById(R.id.loading_text));
    this.textView.setText(text);

    this.imageView = ((ImageView)findViewById(R.id.loading_img));
    Animation anim = AnimationUtils.loadAnimation(context, R.anim.loading_anim);

    this.imageView.startAnimation(anim);

    getWindow().getAttributes().gravity = Gravity.CENTER;
    getWindow().getAttributes().dimAmount = 0.5F;
  }

  /**
   * Any exception from showing the window is printed and swallowed, so a caller gets no sign that
   * the dialog failed to appear.
   */
  public void show()
  {
    try
    {
      super.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void dismiss()
  {
    super.dismiss();
  }
}
