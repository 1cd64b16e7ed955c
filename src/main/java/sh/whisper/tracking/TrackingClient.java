package sh.whisper.tracking;

import b.aa;
import b.ab;
import b.ac;
import b.s;
import b.u;
import b.x;

import d.c.e_2;
import d.c.o;
import d.n;

import java.io.IOException;
import java.util.Iterator;

class TrackingClient {
    /**
     * Eagerly created when the class loads; the constructor is private, so every caller shares
     * this one client and its single API proxy.
     */
    private static final TrackingClient instance = new TrackingClient();
    private final TrackApi api;
    private String clientVersion = "android_1.1.1";

    private TrackingClient() {
        final x.a_2 builder = new x.a_2();
        final b.b.a_2 interceptor = new b.b.a_2();
        interceptor.a(b.b.a_2.a_3.BODY);
        builder.a(interceptor);
        // Adds the client version header to every request
        builder.a(new u() {
            @Override
            public ac a(u.a_2 chain) throws IOException {
                aa request = chain.a();
                // Rebuilds the request with the header added and sends that copy on, so the
                // outgoing request always carries the current clientVersion value.
                return chain.a(request.e().b("client_version", TrackingClient.this.clientVersion).b());
            }
        });
        // Added after the header interceptor, so the logged curl command includes the
        // client_version header.
        builder.a(new CurlLoggingInterceptor());
        this.api = new n.a_2().a("https://tracking.example").a(builder.a()).a().a(TrackApi.class);
    }

    static TrackingClient getInstance() {
        return instance;
    }

    d.b_2<Void> track(String data) {
        return api.postTrack(data);
    }

    // Logs each request as an equivalent curl command
    private class CurlLoggingInterceptor implements u {
        private String buildCurlCommand(aa request) throws IOException {
            StringBuffer curlCmd = new StringBuffer();
            boolean isPost = "POST".equalsIgnoreCase(request.b());
            boolean isDelete = "DELETE".equalsIgnoreCase(request.b());
            curlCmd.append("curl \"" + request.a().toString() + "\"");

            // Any method other than POST or DELETE is printed as GET, so the command may not match
            // the real request.
            if(isPost) {
                curlCmd.append(" -X POST");
            } else if(isDelete) {
                curlCmd.append(" -X DELETE");
            } else {
                curlCmd.append(" -X GET");
            }

            s headers = request.c();
            if(headers != null) {
                Iterator nameIterator = headers.b().iterator();

                while(nameIterator.hasNext()) {
                    String h = (String)nameIterator.next();
                    curlCmd.append(" -H \"" + h + ": " + headers.a(h) + "\"");
                }
            }

            if(isPost) {
                ab body = request.d();
                // A negative length means the body size is unknown; such bodies are skipped and
                // only bodies of known length are copied into the buffer.
                if(body.b() >= 0L) {
                    c.c_2 bodyString = new c.c_2();
                    body.a(bodyString);
                    curlCmd.append(" -d '" + bodyString.p().a() + "'");
                }
            }

            return curlCmd.toString();
        }

        @Override
        public ac a(u.a_2 chain) throws IOException {
            aa request = chain.a();
            Logger.log("OkHttpLogging", this.buildCurlCommand(request));
            // The request is logged before it is sent and forwarded unchanged.
            return chain.a(request);
        }
    }

    interface TrackApi {
        /**
         * The data field is sent form-encoded to /track, and the reply body is discarded as Void.
         */
        @e_2
        @o(
            a = "/track"
        )
        d.b_2<Void> postTrack(@d.c.c_2(a = "data") String data);
    }
}
