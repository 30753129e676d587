/*
 * Sends telemetry records to a remote service. A static ApiSpec links the API name to the factory
 * that builds the connection client. sendTelemetry wraps each record in a TelemetryRemoteCall and
 * submits it through the base class, which returns an AsyncResult.
 */
package telemetry;

import android.content.Context;

import api.ApiSpec;
import api.ServiceApi;

import client.TelemetryOptions;
import client.TelemetrySender;

import com.google.android.gms.common.internal.TelemetryData;

import features.ClientFeatures;

import tasks.AsyncResult;

public final class TelemetryClient extends ServiceApi implements TelemetrySender {

    public static final int FLAGS = 0;

    private static final ApiSpec.ClientToken clientKey = new ApiSpec.ClientToken();
    private static final ApiSpec.ClientBuilder clientFactory = new TelemetryClientFactory();
    private static final ApiSpec api = new ApiSpec(
            "ClientTelemetry.API", clientFactory, clientKey);

    public TelemetryClient(Context context, TelemetryOptions settings) {
        super(context, api, settings, ServiceApi.ApiSettings.DEFAULT);
    }

    @Override
    public final AsyncResult sendTelemetry(TelemetryData data) {
        com.google.android.gms.common.api.internal.d_2.a_2 builder = com.google.android.gms.common.api.internal.d_2.a();
        builder.d(ClientFeatures.TELEMETRY);
        builder.c(false);
        builder.b(new TelemetryRemoteCall(data));
        return submit(builder.a());
    }
}
