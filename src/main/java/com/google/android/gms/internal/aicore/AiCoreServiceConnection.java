package com.google.android.gms.internal.aicore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.Executor;

/**
 * The session with the device's AICore service. It binds the service on first use and keeps one
 * connection future while the connection lives. When the service dies, the connection's pending
 * calls fail, and the next call binds again.
 */
public final class AiCoreServiceConnection implements AiCoreSession, AiCoreConnectionListener, ServiceConnection {
    static final String DESCRIPTOR = "com.google.android.gms.internal.aicore.IAiCoreServiceConnector";
    static final String ACTION = "com.google.android.aicore.BIND_SERVICE";
    static final String PACKAGE = "com.google.android.aicore";
    private final Context zza;
    private final ListeningExecutorService zzb;
    private final Executor zzc;
    @Nullable
    private SettableFuture<LiveConnection> zzd;
    @Nullable
    private LiveConnection zze;

    public AiCoreServiceConnection(ClientOptions options) {
        this.zza = options.getContext();
        this.zzb = MoreExecutors.listeningDecorator(options.getExecutor());
        this.zzc = options.getCallbackExecutor();
    }

    @Override
    public final Context zzg() {
        return this.zza;
    }

    @Override
    public final Executor zzf() {
        return this.zzc;
    }

    final Executor zzo() {
        return this.zzc;
    }

    @Override
    public final ListeningExecutorService zze() {
        return this.zzb;
    }

    /**
     * The connection: the same future object until the connection ends.
     */
    @Override
    public final synchronized ListenableFuture zza() {
        SettableFuture<LiveConnection> connection = this.zzd;
        if (connection == null) {
            connection = SettableFuture.create();
            this.zzd = connection;
            if (!this.zza.bindService(new Intent(ACTION).setPackage(PACKAGE), this, Context.BIND_AUTO_CREATE)) {
                zze(AiCoreError.createError(601, "AiCore service cannot be bound.", null));
            }
        }
        return connection;
    }

    /**
     * No caller in this client: the connection, as zza().
     */
    @Override
    public final ListenableFuture zzd() {
        return zza();
    }

    @Override
    public final ListenableFuture<Integer> zzb(FeatureConfig feature) {
        return FluentFuture.from(zza()).transformAsync(connection -> Futures.immediateFuture(((LiveConnection) connection).zza().zzg(feature.toConfigData())), this.zzb);
    }

    @Override
    public final ListenableFuture zzc(FeatureConfig feature, DownloadListener listener) {
        return Futures.transformAsync(zza(), new DownloadAsyncFunction(this, feature, listener), this.zzb);
    }

    /**
     * Starts the download of the feature; DownloadCallback settles the completer.
     */
    final Object zzk(LiveConnection connection, FeatureConfig feature, DownloadListener listener, CallbackToFutureAdapter.Completer completer) throws RemoteException {
        connection.zza().zzh(feature.toConfigData(), new DownloadCallback(this, listener, feature, completer));
        return "AiCoreServiceConnection.download";
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            RemoteProxy connector = new RemoteProxy(binder, DESCRIPTOR);
            Parcel data = connector.obtainData();
            data.writeStrongBinder(new AiCoreServiceCallback(this));
            connector.transact(1, data).recycle();
        } catch (RemoteException e) {
            zze(AiCoreError.createError(601, "AiCore service is not connected.", e));
        }
    }

    @Override
    public final void zzd(IAiCoreService service) {
        SettableFuture<LiveConnection> connection;
        LiveConnection connected = new LiveConnection(service);
        synchronized (this) {
            connection = this.zzd;
            this.zze = connected;
        }
        if (connection != null) {
            connection.set(connected);
        }
    }

    @Override
    public final void zze(AiCoreError error) {
        SettableFuture<LiveConnection> connection;
        synchronized (this) {
            connection = this.zzd;
            this.zzd = null;
        }
        if (connection != null) {
            connection.setException(error);
        }
    }

    /**
     * Fails the calls pending on the lost connection with code 6.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LiveConnection lost;
        synchronized (this) {
            lost = this.zze;
            this.zze = null;
        }
        zze(AiCoreError.createError(6, "AICore service disconnected", null));
        if (lost != null) {
            lost.zzb().zzb();
        }
    }

    @Override
    public final void close() {
        boolean bound;
        synchronized (this) {
            bound = this.zzd != null;
        }
        if (bound) {
            onServiceDisconnected(null);
            this.zza.unbindService(this);
        }
    }
}
