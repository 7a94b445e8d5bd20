/*
 * Ties the shared DownloadManager's lifetime to this service: when the system destroys the
 * service, the manager is released.
 */
package com.syridex.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.syridex.download.DownloadManager;

public class DownloadService extends Service{
	@Override
	public void onCreate() {
		super.onCreate();
	}

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager.getInstance().release();
	}
}
