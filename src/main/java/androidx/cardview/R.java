package androidx.cardview;

public final class R {

  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 2130903174;
    public static final int cardCornerRadius = 2130903175;
    public static final int cardElevation = 2130903176;
    public static final int cardMaxElevation = 2130903178;
    public static final int cardPreventCornerOverlap = 2130903179;
    public static final int cardUseCompatPadding = 2130903180;
    public static final int cardViewStyle = 2130903181;
    public static final int contentPadding = 2130903288;
    public static final int contentPaddingBottom = 2130903289;
    public static final int contentPaddingLeft = 2130903291;
    public static final int contentPaddingRight = 2130903292;
    public static final int contentPaddingTop = 2130903294;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 2131034153;
    public static final int cardview_light_background = 2131034154;
    public static final int cardview_shadow_end_color = 2131034155;
    public static final int cardview_shadow_start_color = 2131034156;

    private color() {}
  }

  public static final class dimen {
    /** Default elevation */
    public static final int cardview_default_elevation = 2131099733;
    /** Default CardView radius */
    public static final int cardview_default_radius = 2131099734;
    public static final int cardview_compat_inset_shadow = 2131099732;

    private dimen() {}
  }

  public static final class style {
    public static final int Base_CardView = 2131689486;
    public static final int CardView = 2131689701;
    /** Default styling for dark CardView
 */
    public static final int CardView_Dark = 2131689702;
    /** Default styling for light card view
 */
    public static final int CardView_Light = 2131689703;

    private style() {}
  }

  /**
   * Attributes that can be used with a CardView.
   * @see #CardView_android_minWidth
   * @see #CardView_android_minHeight
   * @see #CardView_cardBackgroundColor
   * @see #CardView_cardCornerRadius
   * @see #CardView_cardElevation
   * @see #CardView_cardMaxElevation
   * @see #CardView_cardPreventCornerOverlap
   * @see #CardView_cardUseCompatPadding
   * @see #CardView_contentPadding
   * @see #CardView_contentPaddingBottom
   * @see #CardView_contentPaddingLeft
   * @see #CardView_contentPaddingRight
   * @see #CardView_contentPaddingTop
   */
  public static final class styleable {
    public static final int CardView_android_minHeight = 1;
    public static final int CardView_android_minWidth = 0;
    public static final int CardView_cardBackgroundColor = 2;
    public static final int CardView_cardCornerRadius = 3;
    public static final int CardView_cardElevation = 4;
    public static final int CardView_cardMaxElevation = 5;
    public static final int CardView_cardPreventCornerOverlap = 6;
    public static final int CardView_cardUseCompatPadding = 7;
    public static final int CardView_contentPadding = 8;
    public static final int CardView_contentPaddingBottom = 9;
    public static final int CardView_contentPaddingLeft = 10;
    public static final int CardView_contentPaddingRight = 11;
    public static final int CardView_contentPaddingTop = 12;
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f030086, 0x7f030087,
      0x7f030088, 0x7f03008a, 0x7f03008b, 0x7f03008c,
      0x7f0300f8, 0x7f0300f9, 0x7f0300fb, 0x7f0300fc,
      0x7f0300fe
    };

    private styleable() {}
  }
}
