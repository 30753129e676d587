/*
 * Runs against a connected TelemetryGmsClient: it logs one telemetry record through the service,
 * then completes the pending result with null.
 */
package telemetry;

import com.google.android.gms.common.internal.TelemetryData;

import remote.RemoteOperation;

import tasks.AsyncResultSource;

public final class TelemetryRemoteCall implements RemoteOperation {
    public final TelemetryData telemetryData;

    public TelemetryRemoteCall(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override
    public final void execute(Object obj, Object obj2) {
        TelemetryData telemetryData = this.telemetryData;
        int flags = TelemetryClient.FLAGS;
        ((TelemetryService) ((TelemetryGmsClient) obj).getService()).logTelemetry(telemetryData);
        ((AsyncResultSource) obj2).setValue(null);
    }
}
