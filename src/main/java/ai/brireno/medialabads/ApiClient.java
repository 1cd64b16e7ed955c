/*
 * Builds the one HTTP client the SDK uses to reach the ad server, and exposes three calls: request
 * bids, start a session, and invalidate bids. Every call passes through OkHttp interceptors that
 * log the body, add the API key, version and user-agent headers, and log a curl-style copy of the
 * request. The key and versions live in fields that the setters change, and the header interceptor
 * reads them on each request, so a setter affects only requests made after it. Gson leaves fields
 * marked with Bid.BidField out of request bodies.
 */
package ai.brireno.medialabads;

import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

class ApiClient {
    private static final ApiClient instance = new ApiClient();

    private final ApiService api;

    private String anaVersion = "android_2.3.1"; // sending SDK version
    private String userAgent =  System.getProperty("http.agent"); // adding user agent
    private String webUserAgent = ""; // adding user agent
    private String apiKey;
    private String publisherVersion;
    private String testYourSelf;

    private ApiClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        logging.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        clientBuilder.addInterceptor(logging);

        // Application interceptors run in the order they are added, so the body logger above sees
        // each request before these headers exist, while the curl logger added below sees them.
        clientBuilder.addInterceptor(new okhttp3.Interceptor() {
            @Override
            public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
                // addHeader rejects a null value, so setApiKey must be called before the first
                // request runs; webUserAgent starts empty rather than null for the same reason.
                Request.Builder request = chain.request().newBuilder()
                        .addHeader("ana-api-key", apiKey)
                        .addHeader("Content-Type", "application/json")
                        .addHeader("ana_version", anaVersion)
                        .addHeader("User-Agent", userAgent)
                        .addHeader("Web-User-Agent", webUserAgent)
                        ;

                // adding version for publishers
                if(!TextUtils.isEmpty(publisherVersion)){
                    request.addHeader("publisher_version", publisherVersion);
                }

                if(!TextUtils.isEmpty(testYourSelf)){
                    request.addHeader("x-whisper-testyoself", testYourSelf);
                }

                return chain.proceed(request.build());
            }
        });

        clientBuilder.addInterceptor(new CurlLoggingInterceptor());

        // set Gson to exclude bids fields from serialization on POST
        Gson gson = new GsonBuilder()
          .addSerializationExclusionStrategy(new ExclusionStrategy() {
              // Skipping annotated fields only on serialization keeps them out of POST bodies such
              // as BidList, while Bid fields can still be filled from responses.
              @Override public boolean shouldSkipField(FieldAttributes f) {
                  return f.getAnnotation(Bid.BidField.class) != null;
              }

              @Override public boolean shouldSkipClass(Class<?> clazz) {
                  return false;
              }
          })
          .create();

        // The ad server is a setting: the system property brireno.api.host, read when the client is
        // first used (tests and the start point it at a local stand-in).
        api = new retrofit2.Retrofit.Builder()
                .baseUrl(System.getProperty("brireno.api.host", "https://api.adserver.example"))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                .client(clientBuilder.build())
                .build()
                .create(ApiService.class);

    }

    static ApiClient getInstance() {
        return instance;
    }

    /**
     * Returns an unexecuted Retrofit call, so the caller chooses execute or enqueue; the uid goes
     * in the query string and the request becomes the JSON body.
     */
    retrofit2.Call<BidsResponse> requestBids(String uid, AdRequest request) {
        return api.postBids(uid, request);
    }

    retrofit2.Call<SessionInfo> requestSession(final String userId, final String appName) {
        return api.getSession(userId, appName);
    }

  retrofit2.Call<Void> invalidateBids(String uid, String adUnit, BidList bidList) {
    return api.postInvalidate(uid, adUnit, bidList);
  }

  /**
   * Paths are relative, so Retrofit resolves them against the base URL, which must end in a slash.
   */
  interface ApiService {
        @retrofit2.http.POST(value = "bids/request/")
        retrofit2.Call<BidsResponse> postBids(@retrofit2.http.Query(value = "uid") String uid, @retrofit2.http.Body AdRequest request);

        @retrofit2.http.GET(value = "session/init")
        retrofit2.Call<SessionInfo> getSession(@retrofit2.http.Query(value = "uid") final String userId, @retrofit2.http.Query(value = "app_name") final String appName);

      @retrofit2.http.POST(value = "bids/invalidate/")
      retrofit2.Call<Void> postInvalidate(@retrofit2.http.Query(value = "uid") String uid, @retrofit2.http.Query(value = "ad_unit") String adUnit, @retrofit2.http.Body BidList bidList);


    }

    private class CurlLoggingInterceptor implements okhttp3.Interceptor {

        @Override
        public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Logger.info("AdsOkHttpLogging", toCurl(request));
            return chain.proceed(request);
        }

        /**
         * Renders the request as a shell command, for example curl "<url>" -X POST -H
         * "Content-Type: application/json" ... -d '<json>'. Any method other than POST or DELETE
         * is printed as GET, and headers.names() yields each name once, with get returning its
         * last value.
         */
        private String toCurl(Request request) throws IOException {
            StringBuffer curl = new StringBuffer();
            boolean isPost = "POST".equalsIgnoreCase(request.method());
            boolean isDelete = "DELETE".equalsIgnoreCase(request.method());
            curl.append("curl \"" + request.url().toString() + "\"");
            curl.append(isPost ? " -X POST" : (isDelete ? " -X DELETE" : " -X GET"));
            okhttp3.Headers headers = request.headers();
            if(headers != null){
                for (String name : headers.names()) {
                    // keep the api key out of the log
                    String value = "ana-api-key".equalsIgnoreCase(name) ? "***" : headers.get(name);
                    curl.append(" -H \"" + name + ": " + value + "\"");
                }
            }
            if(isPost) {
                RequestBody requestBody = request.body();
                // A contentLength of -1 means the size is unknown, and such bodies are left out of
                // the log; only POST bodies are printed.
                if(requestBody.contentLength() >= 0) {
                    okio.Buffer buffer = new okio.Buffer();
                    requestBody.writeTo(buffer);
                    curl.append(" -d '" + buffer.readByteString().utf8() + "'");
                }
            }
            return curl.toString();
        }

    }

    /**
     * Adds the platform prefix, so "1.4" is sent as publisher_version android_1.4; that header is
     * added only after this has been called.
     */
    void setPublisherVersion(String versionName) {
        this.publisherVersion = "android_" + versionName;
    }

    void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    void setWebUserAgent(String webUserAgent) {
        this.webUserAgent = webUserAgent;
    }
}
