/*
 * Data model for a text frame: its text, optional scrolling options, hyphenation, fading-edge and
 * line-spacing settings, plus lists of text runs and output parts that callers grow through the
 * add methods. Both lists are exposed only as read-only views. equals and hashCode cover every
 * field together with the base frame state, so two frames are equal only when their runs and parts
 * match element by element in order.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.raltalor.purple.storytellingengine.android.widget.BaseFrameModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFrame extends BaseFrameModel {

  private static final Logger logger = LoggerFactory.getLogger(TextFrame.class);

  /**
   * The string lives inside this TextContent object, so getText and setText delegate to it and
   * never replace the wrapper.
   */
  @NonNull
  private TextContent text = new TextContent();
  @Nullable
  private ScrollingOptions scrollingOptions;
  private boolean hyphenated;
  private boolean verticalFadingEdgeEnabled;
  private float lineSpacing;
  @NonNull
  private List<TextRun> runs = new ArrayList<>();
  /**
   * Final and reachable only through addPart and a read-only view, so parts can be appended but
   * never removed or replaced from outside.
   */
  @NonNull
  private final List<TextOutputModel> parts = new ArrayList<>();

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    TextFrame textFrame = (TextFrame) o;

    if (hyphenated != textFrame.hyphenated) return false;
    if (verticalFadingEdgeEnabled != textFrame.verticalFadingEdgeEnabled) return false;
    // Float.compare treats 0.0f and -0.0f as different and NaN as equal to itself, unlike ==.
    if (Float.compare(textFrame.lineSpacing, lineSpacing) != 0) return false;
    if (text != null ? !text.equals(textFrame.text) : textFrame.text != null) return false;
    if (scrollingOptions != null ? !scrollingOptions.equals(textFrame.scrollingOptions) : textFrame.scrollingOptions != null)
      return false;
    if (runs != null ? !runs.equals(textFrame.runs) : textFrame.runs != null) return false;
    return parts != null ? parts.equals(textFrame.parts) : textFrame.parts == null;

  }

  /**
   * Folds each field into the superclass hash with the multiply-by-31 scheme, over the same fields
   * equals compares, so equal frames always hash equally.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (scrollingOptions != null ? scrollingOptions.hashCode() : 0);
    result = 31 * result + (hyphenated ? 1 : 0);
    result = 31 * result + (verticalFadingEdgeEnabled ? 1 : 0);
    // Both zero signs compare equal to +0.0f here and contribute 0; any other value contributes
    // its raw bit pattern.
    result = 31 * result + (lineSpacing != +0.0f ? Float.floatToIntBits(lineSpacing) : 0);
    result = 31 * result + (runs != null ? runs.hashCode() : 0);
    result = 31 * result + (parts != null ? parts.hashCode() : 0);
    return result;
  }

  @NonNull
  public String getText() {
    return text.getText();
  }

  public void setText(@NonNull String text) {
    this.text.setText(text);
  }

  @Nullable
  public ScrollingOptions getScrollingOptions() {
    return scrollingOptions;
  }

  public void setScrollingOptions(@Nullable ScrollingOptions scrollingOptions) {
    this.scrollingOptions = scrollingOptions;
  }

  public boolean isHyphenated() {
    return hyphenated;
  }

  public void setHyphenated(boolean hyphenated) {
    this.hyphenated = hyphenated;
  }

  public boolean isVerticalFadingEdgeEnabled() {
    return verticalFadingEdgeEnabled;
  }

  public void setVerticalFadingEdgeEnabled(boolean verticalFadingEdgeEnabled) {
    this.verticalFadingEdgeEnabled = verticalFadingEdgeEnabled;
  }

  public float getLineSpacing() {
    return lineSpacing;
  }

  public void setLineSpacing(float lineSpacing) {
    this.lineSpacing = lineSpacing;
  }

  /**
   * The view is backed by the live list, so runs added later show up in it.
   */
  @NonNull
  public List<TextRun> getRuns() {
    return Collections.unmodifiableList(runs);
  }

  public void addRun(@NonNull TextRun run) {
    runs.add(run);
  }

  /**
   * Linear search in insertion order: the first run whose id equals the argument wins, and null
   * means no run matched.
   */
  @Nullable
  public TextRun findRunById(@NonNull String id) {
    for (TextRun run : runs) {
      if (run.getId().equals(id)) {
        return run;
      }
    }
    return null;
  }

  /**
   * Same read-only live view as getRuns.
   */
  @NonNull
  public List<TextOutputModel> getParts() {
    return Collections.unmodifiableList(parts);
  }

  public void addPart(@NonNull TextOutputModel part) {
    this.parts.add(part);
  }

  /**
   * Constant type string shared by every instance.
   */
  @Override
  @NonNull
  public String getType() {
    return "textFrame";
  }
}
