/*
 * Span that applies an optional typeface and an optional text size to the text it covers. The size
 * is given in sp and turned into pixels once, when the span is built.
 */
package org.sil.app.android.common.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * Sets a typeface (when not null) and a text size in sp (when above 0) on the text it spans.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
  private final Typeface typeface;
  private final float textSizePx;

  public CustomTypefaceSpan(Typeface typefaceIn) {
    this(typefaceIn, null, 0);
  }

  /**
   * A context is read only when sizeSp is above 0. The one-argument form passes null with 0, so
   * its size stays 0 and is never applied.
   */
  public CustomTypefaceSpan(Typeface typefaceIn, Context context, float sizeSp) {
    typeface = typefaceIn;
    textSizePx = sizeSp > 0
        ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, context.getResources().getDisplayMetrics())
        : 0;
  }

  public Typeface getTypeface() {
    return typeface;
  }

  public float getTextSizePx() {
    return textSizePx;
  }

  @Override
  public void updateDrawState(TextPaint paint) {
    // Drawing makes the same paint changes as measuring, so text is laid out and drawn with
    // identical metrics.
    updateMeasureState(paint);
  }

  @Override
  public void updateMeasureState(TextPaint paint) {
    if (typeface != null) {
      paint.setTypeface(typeface);
    }
    if (textSizePx > 0) {
      paint.setTextSize(textSizePx);
    }
  }
}
