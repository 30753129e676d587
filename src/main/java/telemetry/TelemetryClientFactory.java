/*
 * The telemetry ApiSpec uses this factory to build its connection client. It passes the options
 * object and both listeners to a new TelemetryGmsClient.
 */
package telemetry;

import android.content.Context;
import android.os.Looper;

import api.ApiSpec;

import client.ClientConfig;
import client.TelemetryOptions;

import remote.ConnectionFailureListener;
import remote.ConnectionListener;

final class TelemetryClientFactory extends ApiSpec.ClientBuilder {
    TelemetryClientFactory() {
    }

    @Override
    public final ApiSpec.ApiClient buildClient(Context context, Looper looper, ClientConfig config, Object obj, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        // obj must be a TelemetryOptions, or the cast throws ClassCastException.
        return new TelemetryGmsClient(context, looper, config, (TelemetryOptions) obj, connectionListener, failureListener);
    }
}
