package com.nornevik.android.library;

import com.nornevik.android.library.legacy.Environment;

/**
 * The purpose of this class is to provide a definition of all the exact URI locations
 * that the client makes requests to obtain JSON responses from.
 * <p/>
 * The URL returned depends on the environment passed to {@link #initUrls(Environment)}.
 */
public enum API_Plus {

  BANNER(Code.BANNER),

  ;


  private URL mUrl;

  private int mCode;

  API_Plus(int pCode) {
    mCode = pCode;
  }


  public String getUrl() {
    // Uses the environment last passed to initUrls; before initUrls has run, mUrl is null and this
    // throws.
    return mUrl.getUrl(sEnv);
  }



  private void setUrl(URL pUrl) {
    mUrl = pUrl;
  }

  private int getCode() {
    return mCode;
  }


  private static Environment sEnv;

  /**
   * Must run before any getUrl call. It records the environment and binds each constant to its URL
   * by code; a constant whose code has no case keeps a null URL.
   */
  public static void initUrls(Environment env) {
    sEnv = env;
    for (API_Plus api : API_Plus.values()) {
      switch (api.getCode()) {
        case Code.BANNER:
          api.setUrl(BANNER_URL);
          break;
        default:
          break;
      }
    }
  }


  private static abstract class URL {

    public abstract String getRelease();

    public abstract String getPrerelease();


    public abstract String getDialy();


    /**
     * Any environment other than PRERELEASE or DAILY, including one added later, falls back to the
     * release URL.
     */
    public String getUrl(Environment env) {
      String url;

      switch (env) {
        case PRERELEASE:
          url = getPrerelease();
          break;
        case DAILY:
          url = getDialy();
          break;
        case RELEASE:
        default:
          url = getRelease();
          break;
      }

      return url;
    }
  }

  private class Code {
    public static final int BANNER = 1001;
  }

  /**
   * Every environment currently yields null, so BANNER.getUrl() returns null.
   */
  private static final URL BANNER_URL = new URL() {
    @Override
    public String getRelease() {
      return null;
    }

    @Override
    public String getPrerelease() {
      return null;
    }

    @Override
    public String getDialy() {
      return null;
    }
  };

}
