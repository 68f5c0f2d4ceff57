package cn.droidlover.qtcontentlayout;

/** Resource identifiers. */
public final class R {
  public static final class attr {
    public static final int cl_contentLayoutId = 0x7f010233;
    public static final int cl_emptyLayoutId = 0x7f010235;
    public static final int cl_errorLayoutId = 0x7f010236;
    public static final int cl_loadingLayoutId = 0x7f010234;
  }

  public static final class string {
    public static final int app_name = 0x7f090051;
  }

  public static final class styleable {
    /** Attributes that can be used with a QTContentLayout. */
    public static final int[] QTContentLayout = { attr.cl_contentLayoutId, attr.cl_loadingLayoutId, attr.cl_emptyLayoutId, attr.cl_errorLayoutId };
    /**
     *
      * Content Layout's primary content layout resource.
     * <p>This corresponds to the global attribute resource symbol {@code cl_contentLayoutId}.
     */
    public static final int QTContentLayout_cl_contentLayoutId = 0;
    /**
     *
      * Content Layout's empty layout resource.
     * <p>This corresponds to the global attribute resource symbol {@code cl_emptyLayoutId}.
     */
    public static final int QTContentLayout_cl_emptyLayoutId = 2;
    /**
     *
      * Content Layout's error layout resource.
     * <p>This corresponds to the global attribute resource symbol {@code cl_errorLayoutId}.
     */
    public static final int QTContentLayout_cl_errorLayoutId = 3;
    /**
     *
      * Content Layout's loading layout resource.
     * <p>This corresponds to the global attribute resource symbol {@code cl_loadingLayoutId}.
     */
    public static final int QTContentLayout_cl_loadingLayoutId = 1;
  }
}
