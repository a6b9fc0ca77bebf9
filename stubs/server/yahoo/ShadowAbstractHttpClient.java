/*
 * Host glue for the replacement server, not a part of the app: a Robolectric shadow that makes the
 * app's unchanged DefaultHttpClient honour the JVM's http.proxyHost/http.proxyPort, so that its
 * requests to the retired Yahoo hosts reach WeatherServer.
 */
package yahoo;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowAbstractHttpClient {

    @RealObject
    private AbstractHttpClient real;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        // Unlike Apache's DefaultHttpClient, which ignores the JVM proxy properties, routes here
        // follow ProxySelector.getDefault(), so http.proxyHost and http.proxyPort apply.
        return new ProxySelectorRoutePlanner(real.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
    }
}
