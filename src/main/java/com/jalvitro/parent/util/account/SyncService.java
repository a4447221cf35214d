package com.jalvitro.parent.util.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import com.jalvitro.parent.service.GrayService;

public class SyncService extends Service {
    /**
     * Only one adapter exists per process, shared by every instance of this service. The lock
     * stops concurrent onCreate calls from building two.
     */
    private static final Object lock=new Object();
    private static SyncAdapter syncAdapter=null;

    @Override
    public void onCreate() {
        synchronized (lock){
            if (syncAdapter==null){
                syncAdapter=new SyncAdapter(getApplicationContext(),false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the service lifecycle ensures before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    class SyncAdapter extends AbstractThreadedSyncAdapter{
        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
            SyncService.this.startService(new Intent(SyncService.this.getApplicationContext(), GrayService.class));
        }
    }
}
