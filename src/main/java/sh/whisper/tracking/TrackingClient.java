/*
 * Sends tracking data as a form-encoded POST to /track through one shared Retrofit client. The
 * instance is built once, when the class is initialised. Its OkHttp client runs the interceptors
 * in the order they were added: body logging, then the client_version header, then a curl-style
 * logger, so the curl line already shows the added header. track only creates the call; the caller
 * must execute or enqueue it.
 */
package sh.whisper.tracking;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Retrofit;

import java.io.IOException;
import java.util.Iterator;

class TrackingClient {
    private static final TrackingClient instance = new TrackingClient();
    private final TrackApi api;
    private String clientVersion = "android_1.1.1";

    private TrackingClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final okhttp3.logging.HttpLoggingInterceptor interceptor = new okhttp3.logging.HttpLoggingInterceptor();
        interceptor.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor);
        // Adds the client version header to every request
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                // addHeader appends rather than replaces, so a request that already carries
                // client_version would be sent with both values.
                return chain.proceed(request.newBuilder().addHeader("client_version", TrackingClient.this.clientVersion).build());
            }
        });
        builder.addInterceptor(new CurlLoggingInterceptor());
        // The tracking server is a setting: the system property whisper.tracking.host, read when the
        // client is first used (tests and the start point it at a local stand-in).
        this.api = new Retrofit.Builder().baseUrl(System.getProperty("whisper.tracking.host", "https://tracking.example")).client(builder.build()).build().create(TrackApi.class);
    }

    static TrackingClient getInstance() {
        return instance;
    }

    retrofit2.Call<Void> track(String data) {
        return api.postTrack(data);
    }

    // Logs each request as an equivalent curl command
    private class CurlLoggingInterceptor implements Interceptor {
        private String buildCurlCommand(Request request) throws IOException {
            StringBuffer curlCmd = new StringBuffer();
            boolean isPost = "POST".equalsIgnoreCase(request.method());
            boolean isDelete = "DELETE".equalsIgnoreCase(request.method());
            curlCmd.append("curl \"" + request.url().toString() + "\"");

            // Every method other than POST and DELETE is printed as GET, so a PUT request shows as
            // -X GET.
            if(isPost) {
                curlCmd.append(" -X POST");
            } else if(isDelete) {
                curlCmd.append(" -X DELETE");
            } else {
                curlCmd.append(" -X GET");
            }

            Headers headers = request.headers();
            if(headers != null) {
                Iterator nameIterator = headers.names().iterator();

                while(nameIterator.hasNext()) {
                    String name = (String)nameIterator.next();
                    // names() gives each header name once and get returns that name's last value,
                    // so a header sent twice appears as one -H line holding only the later value.
                    curlCmd.append(" -H \"" + name + ": " + headers.get(name) + "\"");
                }
            }

            if(isPost) {
                RequestBody body = request.body();
                // A length of -1 means the size is unknown; such bodies are left out of the
                // command.
                if(body.contentLength() >= 0L) {
                    okio.Buffer buffer = new okio.Buffer();
                    body.writeTo(buffer);
                    curlCmd.append(" -d '" + buffer.readByteString().utf8() + "'");
                }
            }

            return curlCmd.toString();
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Logger.log("OkHttpLogging", this.buildCurlCommand(request));
            return chain.proceed(request);
        }
    }

    /**
     * The leading slash in /track resolves against the root of the host, so any path in the
     * configured base URL is dropped. The data argument is sent as the URL-encoded form field
     * named data.
     */
    interface TrackApi {
        @FormUrlEncoded
        @POST(
            value = "/track"
        )
        retrofit2.Call<Void> postTrack(@retrofit2.http.Field(value = "data") String data);
    }
}
