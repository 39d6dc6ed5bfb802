/*
 * Shows a dismissible banner at the top of a container. attach inflates the banner layout hidden
 * into a ViewGroup, sizes it to the action-bar height, and caches its icon, text and background
 * views. show then sets HTML text, picks the icon and background by message type, and slides the
 * banner in. The close button slides it out, hides it, and then passes the close button view to
 * the listener given to the last show. One shared instance holds these views, so show does nothing
 * until attach has run, or after detach.
 */
package com.taltaro.cityss.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.taltaro.cityss.R;

public class MessageBanner {
  public enum MessageType
  {
    Informativo,
    Error
  };

  private static MessageBanner instance;
  /**
   * Created lazily under the class lock, so every caller shares the same banner state.
   */
  public static synchronized MessageBanner getInstance()
  {
    if (instance==null)
      instance= new MessageBanner();
    return instance;
  }

  private LinearLayout contentLayout;
  private ImageView iconView;
  private AppCompatTextView messageView;
  private View.OnClickListener actionListener;
  private final int animationDuration= 250;
  private final int defaultHeight= 56;

  private final static Interpolator interpolator= new FastOutSlowInInterpolator();
  private View bannerView;
  /**
   * -1 marks the height as not yet computed. Any value above zero is cached and reused, even for a
   * different Context.
   */
  private int actionBarHeight= -1;
  /**
   * Looks up the platform's action_bar_size dimension by name. An identifier of 0 means it was not
   * found, and the code falls back to 56 dp in pixels. For example, density 2.0 gives 56*2+0.5 =
   * 112.5, which becomes 112.
   */
  private int getActionBarHeight(final Context ctx)
  {
    if (actionBarHeight>0)
      return actionBarHeight;

    final Resources res= ctx.getResources();
    int abSize= res.getIdentifier("action_bar_size", "dimen", "android");
    if (abSize>0)
      abSize= res.getDimensionPixelSize(abSize);
    else
      abSize= (int)dpToPx(ctx);
    actionBarHeight= abSize;
    return actionBarHeight;
  }

  private float dpToPx(final Context ctx)
  {
    final float scale= ctx.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the caller truncates to int rounds to the nearest pixel.
    return ((defaultHeight*scale)+ 0.5f);
  }

  private void setMessage(String html)
  {
    // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older
    // versions use the single-argument overload.
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
      messageView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    else
      messageView.setText(Html.fromHtml(html));

  }

  private void applyStyle(final MessageType type, final String bgColor, View.OnClickListener clickListener)
  {
    // This listener is the one fired after the close button's slide-out ends. Each show replaces
    // the previous one.
    this.actionListener= clickListener;

    switch(type)
    {
      case Informativo:
        iconView.setImageResource(R.drawable.ic_info_outline_black_18dp);
        // A theme background is set only when no color is given. When a color is given, the layout
        // keeps its earlier background unless the parse below succeeds.
        if (bgColor==null)
          contentLayout.setBackgroundResource(R.color.cardview_light_background);
        break;
      case Error:
        iconView.setImageResource(R.drawable.ic_error_outline_black_18dp);
        if (bgColor==null)
          contentLayout.setBackgroundResource(R.color.cardview_dark_background);
        break;
    }

    try
    {
      // Color.parseColor throws on a string it cannot parse. The catch prints the trace and the
      // banner still slides in. A color that parses to 0 (fully transparent) is ignored.
      if (bgColor != null && Color.parseColor(bgColor) != 0)
        contentLayout.setBackgroundColor(Color.parseColor(bgColor));
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    fadeIn();
  }
  private void fadeIn()
  {
    // Made visible before the animation starts, because a GONE view would not draw the slide.
    bannerView.setVisibility(View.VISIBLE);
    final Animation slideIn= AnimationUtils.loadAnimation(bannerView.getContext(), R.anim.slide_in_top);
    slideIn.setInterpolator(interpolator);
    slideIn.setDuration(250);
    slideIn.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(final Animation animation)
      {
        if (bannerView!=null)
          bannerView.setVisibility(View.VISIBLE);
      }
      @Override
      public void onAnimationEnd(Animation animation)
      {
      }
      @Override
      public void onAnimationRepeat(Animation animation)
      {
      }
    });
    bannerView.startAnimation(slideIn);
  }
  private void fadeOutAndNotify(final View view)
  {
    final Animation slideOut= AnimationUtils.loadAnimation(bannerView.getContext(), R.anim.slide_out_top);
    slideOut.setInterpolator(interpolator);
    slideOut.setDuration(250);
    slideOut.setAnimationListener(new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(final Animation animation)
      {
      }
      @Override
      public void onAnimationEnd(Animation animation)
      {
      // Hiding waits for the slide-out to end so the motion stays visible. The null check covers a
      // detach during the animation. The listener runs only after the banner is hidden.
      if (bannerView!=null)
        bannerView.setVisibility(View.GONE);
      if (actionListener!=null && view!=null)
        actionListener.onClick(view);
      }
      @Override
      public void onAnimationRepeat(Animation animation)
      {

      }
    });
    bannerView.startAnimation(slideOut);
  }
  void attach(final ViewGroup container)
  {
    // Inflated with the container as parent, so layout attributes resolve without attaching. The
    // view is added after its height is replaced with the action-bar height.
    bannerView= LayoutInflater.from(container.getContext()).inflate(R.layout.message_banner, container, false);
    final LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight(container.getContext()));
    bannerView.setLayoutParams(params);
    bannerView.setVisibility(View.GONE);
    container.addView(bannerView);

    contentLayout= (LinearLayout)bannerView.findViewById(R.id.contentLayout);
    messageView= (AppCompatTextView) bannerView.findViewById(R.id.messageText);
    iconView= (ImageView)bannerView.findViewById(R.id.icon);

    final ImageButton closeButton= (ImageButton) bannerView.findViewById(R.id.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View view)
      {
        // The close button view is what the stored action listener later receives.
        fadeOutAndNotify(view);
      }
    });
  }
  /**
   * Nulling bannerView makes show a no-op until the next attach. The cached child views still
   * point at the removed layout.
   */
  void detach(final ViewGroup container)
  {
    if (bannerView!=null)
      container.removeView(bannerView);
    bannerView= null;
  }

  /**
   * message is parsed as HTML. A null bgColor selects the type's default background.
   */
  public void show(final String message, final String bgColor, final MessageType type, View.OnClickListener clickListener)
  {
    if (bannerView==null)
      return;

    setMessage(message);
    applyStyle(type, bgColor, clickListener);
  }
}
