package com.xtremelabs.android.speedtest;

public final class R {
    public static final class attr {
        /** Background color for the ad container.

          <p>Must be a color value, in the form of "#rgb", "#argb", "#rrggbb",
                                  or "#aarrggbb".
          */
        public static final int backgroundColor = 0x7f010000;
        /** Text color for the text in the ad.

          <p>Must be a color value, in the form of "#rgb", "#argb", "#rrggbb",
                                  or "#aarrggbb".
          */
        public static final int textColor = 0x7f010001;
        /** Keywords for targeting ads.  Delimiter for multiple keywords is a space.
         */
        public static final int keywords = 0x7f010002;
    };
    public static final class dimen {
        /** Progress Metrics over the 100% size text
         */
        public static final int progresstextsize = 0x7f050000;
        /** Standard Text size.
         */
        public static final int defaulttextsize = 0x7f050001;
    };
    public static final class drawable {
        public static final int icon = 0x7f020000;
    };
    public static final class id {
        /** Download Section
         */
        public static final int Main = 0x7f070000;
        public static final int Download = 0x7f070001;
        public static final int DownloadMetrics = 0x7f070002;
        public static final int DownloadResults = 0x7f070003;
        public static final int DownloadSpeed = 0x7f070004;
        public static final int MaxDownloadSpeed = 0x7f070005;
        public static final int DownloadProgress = 0x7f070006;
        public static final int DownloadProgressBarLabelTop = 0x7f070007;
        public static final int DownloadProgressBar = 0x7f070008;
        public static final int DownloadProgressBarLabelBottom = 0x7f070009;
        /** Upload Section
         */
        public static final int Upload = 0x7f07000a;
        public static final int UploadMetrics = 0x7f07000b;
        public static final int UploadResults = 0x7f07000c;
        public static final int UploadSpeed = 0x7f07000d;
        public static final int MaxUploadSpeed = 0x7f07000e;
        public static final int UploadProgress = 0x7f07000f;
        public static final int UploadProgressBarLabelTop = 0x7f070010;
        public static final int UploadProgressBar = 0x7f070011;
        public static final int UploadProgressBarLabelBottom = 0x7f070012;
        public static final int ProgressStart = 0x7f070013;
        public static final int OverallProgress = 0x7f070014;
        public static final int OverallProgressBarLabelTop = 0x7f070015;
        public static final int OverallProgressBar = 0x7f070016;
        public static final int StartSpeedtestRelative = 0x7f070017;
        public static final int StartSpeedtestButton = 0x7f070018;
        public static final int AdRelative = 0x7f070019;
        public static final int ad = 0x7f07001a;
        public static final int TestingDownloadSpeed = 0x7f07001b;
        public static final int LatencyDownloadProgressSmall = 0x7f07001c;
        public static final int TestingUploadSpeed = 0x7f07001d;
        public static final int LatencyUploadProgressSmall = 0x7f07001e;
        public static final int WebView = 0x7f07001f;
    };
    public static final class layout {
        public static final int landscape = 0x7f030000;
        public static final int portrait = 0x7f030001;
        public static final int webview = 0x7f030002;
    };
    public static final class raw {
        public static final int upimg_piece = 0x7f040000;
    };
    public static final class string {
        public static final int app_name = 0x7f060000;
        public static final int menu_history = 0x7f060001;
        public static final int menu_about = 0x7f060002;
        public static final int startspeedtest = 0x7f060003;
        public static final int cancelspeedtest = 0x7f060004;
    };
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView
          <p>Includes the following attributes:</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_backgroundColor com.admob.android.ads:backgroundColor}</code></td><td>Background color for the ad container.</td></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_keywords com.admob.android.ads:keywords}</code></td><td>Keywords for targeting ads.</td></tr>
          <tr><td><code>{@link #com_admob_android_ads_AdView_textColor com.admob.android.ads:textColor}</code></td><td>Text color for the text in the ad.</td></tr>
          </table>
          @see #com_admob_android_ads_AdView_backgroundColor
          @see #com_admob_android_ads_AdView_keywords
          @see #com_admob_android_ads_AdView_textColor
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /** <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#backgroundColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>Must be a color value, in the form of "#rgb", "#argb", "#rrggbb",
                                  or "#aarrggbb".
                              
          @attr name com.admob.android.ads:backgroundColor
        */
        public static final int com_admob_android_ads_AdView_backgroundColor = 0;
        /** <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#keywords}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>
          @attr name com.admob.android.ads:keywords
        */
        public static final int com_admob_android_ads_AdView_keywords = 2;
        /** <p>This symbol is the offset where the {@link com.admob.android.ads.R.attr#textColor}
          attribute's value can be found in the {@link #com_admob_android_ads_AdView} array.


          <p>Must be a color value, in the form of "#rgb", "#argb", "#rrggbb",
                                  or "#aarrggbb".
                              
          @attr name com.admob.android.ads:textColor
        */
        public static final int com_admob_android_ads_AdView_textColor = 1;
    };
};
