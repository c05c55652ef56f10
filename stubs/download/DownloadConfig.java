// Stand-in for the bot-protection SDK's OkHttp interceptor (not served): adds the session
// manager's headers to requests whose method and host its rules protect.
package download;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import session.DefaultSessionManager;

public class DownloadConfig implements Interceptor {
    private final DefaultSessionManager manager;

    public DownloadConfig(DefaultSessionManager manager) {
        this.manager = manager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        if (manager.supports(request.method(), url)) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> header : manager.getHeaders(url).entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
