/*
 * Groups UI helpers on one shared instance: progress dialogs with a red indeterminate bar, a Play
 * Services check, alert and confirm dialogs that absorb failures to show, up-navigation, toolbar
 * title font styling, and scaling of a decimal part. ProgressHandle is an inner class, so its
 * dialog builder reuses the outer createTextView. createProgress binds each handle to the shared
 * instance. Toolbar styling keeps one span in titleSpan, built on the first call and reused
 * afterwards. Dialog text padding comes from the dialogPreferredPadding theme attribute.
 */
package com.taltaro.cityss.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.taltaro.cityss.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.config.BuildFlags;

public class UiHelper
{
  /**
   * Created lazily under the class lock, so titleSpan is shared by all callers.
   */
  public static synchronized UiHelper getInstance()
  {
    if (instance==null)
      instance= new UiHelper();
    return instance;
  }
  private static UiHelper instance;

  public class ProgressHandle
  {
    /**
     * Shows only when not already visible, so repeated calls are harmless. Any exception is caught
     * and only logged in debug builds.
     */
    public void show()
    {
      try
      {
        if (dialog!=null && !dialog.isShowing())
          dialog.show();

        if (BuildFlags.debugLog)
          Log.d("cityidentity", "progress.show()");
      }
      catch(Exception ex)
      {
        if (BuildFlags.debugLog)
          Log.d("cityidentity", "PROGRESS - Error mostrando dialogo. Activity posiblemente ya destruido");
      }
    }
    /**
     * Dismisses whether or not the dialog is showing. Exceptions are caught the same way as in
     * show, and log the same text.
     */
    public void dismiss()
    {
      try
      {
        if (dialog!=null)
          dialog.dismiss();
        if (BuildFlags.debugLog)
          Log.d("cityidentity", "progress.dismiss()");
      }
      catch(Exception ex)
      {
        if (BuildFlags.debugLog)
          Log.d("cityidentity", "PROGRESS - Error mostrando dialogo. Activity posiblemente ya destruido");
      }
    }

    /**
     * Built once in the constructor, so show and dismiss always act on the same dialog.
     */
    final android.app.AlertDialog dialog;

    /**
     * The title is a bold 22 dp TextView. With no message, the bar's layout gets top padding to
     * stand clear of the title. With a message, top padding is 0 because the message text sits
     * above.
     */
    private android.app.AlertDialog buildProgressDialog(final Context ctx, final String title, final String message)
    {
      final int padding= getDialogPadding(ctx);
      final TextView messageTitleText= createTextView(ctx, title, 22, padding);

      final ProgressBar progress= new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
      progress.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      progress.setIndeterminate(true);
      tintProgressBar(progress, Color.RED);

      final LinearLayout layout= new LinearLayout(ctx);
      layout.addView(progress);

      layout.setPadding(padding, message==null ? padding: 0, padding, 0);
      return new android.app.AlertDialog.Builder(ctx)
          .setCustomTitle(messageTitleText)
          .setMessage(message)
          .setView(layout)
          .create();
    }
    /**
     * Reads dialogPreferredPadding from the context's styled attributes. It returns -1 when the
     * attribute is not resolved, and recycles the TypedArray so it can be reused.
     */
    private int getDialogPadding(final Context ctx)
    {
      final int[] attr= new int[]{R.attr.dialogPreferredPadding};
      final TypedArray array= ctx.obtainStyledAttributes(new TypedValue().data, attr);
      int padding= array.getDimensionPixelSize(0, -1);
      array.recycle();
      return padding;
    }

    /**
     * Package-private, so handles come from createProgress. The title is the label_Enviando string
     * and there is no message.
     */
    ProgressHandle(final Context ctx)
    {
      dialog= buildProgressDialog(ctx, ctx.getString(R.string.label_Enviando), null);
    }
  }
  /**
   * The handle is bound to the static instance rather than the receiver.
   */
  public ProgressHandle createProgress(final Context ctx)
  {
    return instance.new ProgressHandle( ctx);
  }

  /**
   * mutate() gives this bar its own drawable state, so the tint does not spread to other bars
   * sharing the resource. SRC_IN keeps each drawable's shape and replaces its colour. Both
   * drawables are tinted, so determinate and indeterminate modes match.
   */
  public void tintProgressBar(final ProgressBar progress, final int color)
  {
    final Drawable progressDrawable= progress.getProgressDrawable().mutate();
    final Drawable loadingDrawable= progress.getIndeterminateDrawable().mutate();
    progressDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN));
    loadingDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN));
    progress.setProgressDrawable(progressDrawable);
    progress.setIndeterminateDrawable(loadingDrawable);
  }

  /**
   * Returns true only on SUCCESS. A user-resolvable error shows the Play Services dialog with
   * request code 0. Any other error shows a toast and finishes the activity. Both failure paths
   * return false.
   */
  public boolean checkPlayServices(final Activity pActivity)
  {
    final GoogleApiAvailability googleAPI= GoogleApiAvailability.getInstance();
    final int result= googleAPI.isGooglePlayServicesAvailable(pActivity);
    if (result!= ConnectionResult.SUCCESS)
    {
      if (googleAPI.isUserResolvableError(result))
      {
        googleAPI.getErrorDialog(pActivity, result, 0).show();
      }
      else
      {
        Toast toast= Toast.makeText(pActivity, R.string.msg_Error_PSN_Google, Toast.LENGTH_LONG);
        toast.show();
        pActivity.finish();
      }
      return false;
    }
    return true;
  }

  /**
   * messageID is handed back unchanged, so one listener can tell several dialogs apart.
   */
  public static interface OnDialogButtonListener
  {
    //Button: 1= Positive (i.e Ok), 2= Negative (i.e Cancel)
    void onButtonClick(int pMessageID, int button);
  }

  /**
   * A null context returns silently. The positive button is always added. The negative button is
   * added only for a non-null buttonCancel, and an icon of 0 means no icon. Failures to show are
   * swallowed without logging.
   */
  public void showDialog(String title, String message, String buttonOK, String buttonCancel, int icon, final int messageID, Context context, final OnDialogButtonListener listener)
  {
    if (context==null)
      return;

    AlertDialog.Builder alertDialogBuilder= new AlertDialog.Builder(context);
    if (title!= null)
      alertDialogBuilder.setTitle(title);
    if (message!= null)
      alertDialogBuilder.setMessage(message);

    alertDialogBuilder.setPositiveButton(buttonOK, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int i)
      {
        if (listener!= null)
          listener.onButtonClick(messageID, 1);
      }
    });
    if (buttonCancel!= null)
    {
      alertDialogBuilder.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          if (listener!= null)
            listener.onButtonClick(messageID, 2);
        }
      });
    }
    if (icon!=0)
      alertDialogBuilder.setIcon(icon);
    Dialog dialog= alertDialogBuilder.create();
    try
    {
      dialog.show();
    }
    catch(Exception ex)
    {
      return;
    }
  }

  /**
   * Not cancelable, so only OK closes it. The null click listener just dismisses. The message is
   * also logged in debug builds.
   */
  public void showAlert(final String pMessage, final Context ctx)
  {
    if (ctx==null) return;

    if (BuildFlags.debugLog)
      Log.d("cityidentity", pMessage);

    android.app.AlertDialog.Builder builder= new android.app.AlertDialog.Builder(ctx);
    builder.setMessage(pMessage).setCancelable(false)
            .setPositiveButton("OK", null);
    Dialog dialog= builder.create();
    try
    {
      dialog.show();
    }
    catch(Exception ex)
    {
      if (BuildFlags.debugLog)
        Log.d("cityidentity", "ALERT - Error mostrando alert. Activity posiblemente ya destruido");
    }
  }

  /**
   * ctx is dereferenced before showAlert's null check, so a null context throws here.
   */
  public void showGenericAlert(final Context ctx)
  {
    showAlert(ctx.getResources().getString(R.string.msg_TADActionError), ctx);
}

  /**
   * Returns true when the Up item was handled, in the form onOptionsItemSelected expects. NavUtils
   * navigates to the parent activity declared for this one.
   */
  public boolean onHomeSelected(MenuItem item, Activity pOwnerActivity)
  {
    if (item.getItemId() == android.R.id.home)
    {
      NavUtils.navigateUpFromSameTask( pOwnerActivity);
      return true;
    }
    return false;
  }

  /**
   * Applies the same paint changes for measuring and drawing, so line layout and rendering agree.
   */
  private class CustomTypefaceSpan extends MetricAffectingSpan
  {
    private final float textSize;
    private final Typeface typeface;

    private void applyToPaint(final Paint pPaint)
    {
      final Typeface oldTypeface = pPaint.getTypeface();
      final int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : 0;
      // Keeps the style bits the current paint asks for that the new typeface lacks, and
      // synthesizes them. For example, old BOLD_ITALIC (3) with a BOLD typeface (1): 3 & ~1 = 2,
      // so only italic is faked, with skew -0.25.
      int fakeStyle= oldStyle & ~typeface.getStyle();
      if ((fakeStyle & Typeface.BOLD) != 0)
      {
        pPaint.setFakeBoldText(true);
      }
      if ((fakeStyle & Typeface.ITALIC) != 0)
      {
        pPaint.setTextSkewX(-0.25f);
      }

      // A size of 0 leaves the paint's own text size unchanged.
      if (textSize!=0)
        pPaint.setTextSize(textSize);
      pPaint.setTypeface(typeface);
    }
    @Override
    public void updateDrawState(TextPaint ds)
    {
      applyToPaint(ds);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
      applyToPaint(paint);
    }

    CustomTypefaceSpan(Typeface typeFace, float pSize)
    {
      typeface= typeFace;
      textSize= pSize;
    }
  }
  /**
   * Built once. Later calls reuse the first font and size, even if they pass others.
   */
  private CustomTypefaceSpan titleSpan;

  private void setupToolbar(final AppCompatActivity activity, int fontID, float pSize)
  {
    final ActionBar ab= activity.getSupportActionBar();
    if (ab==null)
    {
      if (BuildFlags.debugLog)
        Log.d("cityidentity", "SetupToolbar. getSupportActionBar NULL");
      return;
    }
    if (titleSpan==null)
    {
      try
      {
        // If loading the font throws, the trace is printed and titleSpan stays null, so the next
        // call tries again.
        titleSpan= new CustomTypefaceSpan(ResourcesCompat.getFont(activity, fontID), pSize);
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }

    // Wraps whatever title the action bar already has, with the span covering all of it.
    final SpannableString s= new SpannableString(ab.getTitle());
    s.setSpan(titleSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    ab.setTitle(s);
  }
  private float dpToPx(final int dp, final Resources res)
  {
    // Converts dp to pixels with the display density. For example, 22 dp at density 2.0 gives 44.0
    // px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
  }

  //Creates and assign the font and default properties to a new instance of TextView
  private TextView createTextView(final Context ctx, final String text, final int fontSizeDP, final int padding)
  {
    final TextView messageTitleText= new TextView(ctx);
    messageTitleText.setTypeface(ResourcesCompat.getFont(ctx, R.font.nexa_bold));
    // Opaque black: alpha FF with zero RGB.
    messageTitleText.setTextColor(0xFF000000);
    // Sized in dp, so the size follows screen density but not the user's font scale.
    messageTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeDP);
    messageTitleText.setPadding(padding, padding, padding, padding);
    messageTitleText.setText(text);
    return messageTitleText;
  }

  private int getDialogPadding(final Context ctx)
  {
    final int[] attr= new int[]{R.attr.dialogPreferredPadding};
    final TypedArray array= ctx.obtainStyledAttributes(new TypedValue().data, attr);
    int padding= array.getDimensionPixelSize(0, -1);
    array.recycle();
    return padding;
  }

  //Public method to centralize the text format of toolbar
  public void applyToolbarStyle(AppCompatActivity activity)
  {
    // Converted to pixels because the span hands textSize straight to Paint.setTextSize, which
    // takes pixels.
    float dpSize= dpToPx(22, activity.getResources());
    setupToolbar(activity, R.font.nexa_bold, dpSize);
  }
  /**
   * The theme padding is applied on all four sides of the text.
   */
  public TextView createPaddedTextView(final Context ctx, final String text, final int fontSizeDP)
  {
    final int padding= getDialogPadding(ctx);
    return createTextView(ctx, text, fontSizeDP, padding);
  }

  //Scales the text from the first dot to the end by the given multiplier
  public SpannableString formatDecimalSize(String pString, float multiplier)
  {
    SpannableString ss= new SpannableString(pString);
    int indexof= pString.indexOf(".");
    // The check requires a dot after index 0, so "5" or ".5" is left unscaled. For "12.50",
    // indexOf is 2, and the span covers ".50", dot included.
    if (indexof>0)
      ss.setSpan(new RelativeSizeSpan(multiplier), indexof, pString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return ss;
  }
}
