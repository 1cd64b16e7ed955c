package ai.brireno.medialabads;

import android.text.TextUtils;

import b.aa;
import b.ab;
import b.ac;
import b.x;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

class ApiClient {
    private static final ApiClient instance = new ApiClient();

    private final ApiService api;

    /**
     * Sent with every request as the ana_version header.
     */
    private String anaVersion = "android_2.3.1"; // sending SDK version
    private String userAgent =  System.getProperty("http.agent"); // adding user agent
    private String webUserAgent = ""; // adding user agent
    private String apiKey;
    private String publisherVersion;
    private String testYourSelf;

    private ApiClient() {
        x.a_2 clientBuilder = new x.a_2();

        b.b.a_2 logging = new b.b.a_2();
        logging.a(b.b.a_2.a_3.BODY);
        clientBuilder.a(logging);

        clientBuilder.a(new b.u() {
            @Override
            public ac a(b.u.a_2 chain) throws IOException {
                // Adds the same headers to every call; the api key and user agents are read per
                // request, so later setter calls apply to subsequent requests.
                aa.a_2 request = chain.a().e()
                        .b("ana-api-key", apiKey)
                        .b("Content-Type", "application/json")
                        .b("ana_version", anaVersion)
                        .b("User-Agent", userAgent)
                        .b("Web-User-Agent", webUserAgent)
                        ;

                // adding version for publishers
                if(!TextUtils.isEmpty(publisherVersion)){
                    request.b("publisher_version", publisherVersion);
                }

                if(!TextUtils.isEmpty(testYourSelf)){
                    request.b("x-whisper-testyoself", testYourSelf);
                }

                return chain.a(request.b());
            }
        });

        // Added after the header interceptor so the logged curl shows the final headers.
        clientBuilder.a(new CurlLoggingInterceptor());

        // set Gson to exclude bids fields from serialization on POST
        Gson gson = new GsonBuilder()
          .addSerializationExclusionStrategy(new ExclusionStrategy() {
              @Override public boolean shouldSkipField(FieldAttributes f) {
                  // Fields marked Bid.BidField are left out when sending, but still read from
                  // responses.
                  return f.getAnnotation(Bid.BidField.class) != null;
              }

              @Override public boolean shouldSkipClass(Class<?> clazz) {
                  return false;
              }
          })
          .create();

        api = new d.n.a_2()
                .a("https://api.adserver.example")
                .a(d.b.a.a_2.a(gson))
                .a(clientBuilder.a())
                .a()
                .a(ApiService.class);

    }

    static ApiClient getInstance() {
        return instance;
    }

    d.b_2<BidsResponse> requestBids(String appName, AdRequest request) {
        return api.postBids(appName, request);
    }

    d.b_2<SessionInfo> requestSession(final String userId, final String sessionId) {
        return api.getSession(userId, sessionId);
    }

  d.b_2<Void> invalidateBids(String uid, String apiKey, BidList bidList) {
    return api.postInvalidate(uid, apiKey, bidList);
  }

  interface ApiService {
        @d.c.o(a = "bids/request/")
        d.b_2<BidsResponse> postBids(@d.c.t(a = "uid") String appName, @d.c.a_2 AdRequest request);

        @d.c.f(a = "session/init")
        d.b_2<SessionInfo> getSession(@d.c.t(a = "uid") final String userId, @d.c.t(a = "app_name") final String sessionId);

      @d.c.o(a = "bids/invalidate/")
      d.b_2<Void> postInvalidate(@d.c.t(a = "uid") String uid, @d.c.t(a = "ad_unit") String sessionId, @d.c.a_2 BidList bidList);


    }

    private class CurlLoggingInterceptor implements b.u {

        @Override
        public ac a(b.u.a_2 chain) throws IOException {
            aa request = chain.a();
            Logger.info("AdsOkHttpLogging", toCurl(request));
            return chain.a(request);
        }

        private String toCurl(aa request) throws IOException {
            StringBuffer curl = new StringBuffer();
            // Any method other than POST or DELETE is rendered as GET.
            boolean isPost = "POST".equalsIgnoreCase(request.b());
            boolean isDelete = "DELETE".equalsIgnoreCase(request.b());
            curl.append("curl \"" + request.a().toString() + "\"");
            curl.append(isPost ? " -X POST" : (isDelete ? " -X DELETE" : " -X GET"));
            b.s headers = request.c();
            if(headers != null){
                for (String name : headers.b()) {
                    // keep the api key out of the log
                    String value = "ana-api-key".equalsIgnoreCase(name) ? "***" : headers.a(name);
                    curl.append(" -H \"" + name + ": " + value + "\"");
                }
            }
            if(isPost) {
                ab requestBody = request.d();
                // A negative length means unknown, and such bodies are not logged.
                if(requestBody.b() >= 0) {
                    c.c_2 buffer = new c.c_2();
                    requestBody.a(buffer);
                    curl.append(" -d '" + buffer.p().a() + "'");
                }
            }
            return curl.toString();
        }

    }

    void setPublisherVersion(String versionName) {
        // Stored with the "android_" prefix: "1.4" is sent as "android_1.4".
        this.publisherVersion = "android_" + versionName;
    }

    void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    void setWebUserAgent(String webUserAgent) {
        this.webUserAgent = webUserAgent;
    }
}
