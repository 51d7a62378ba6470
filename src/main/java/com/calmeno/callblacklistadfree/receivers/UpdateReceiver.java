/*
 * Starts BlockCallService for every broadcast it receives without reading the intent, which is the
 * same action BootReceiver takes.
 */
package com.calmeno.callblacklistadfree.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmeno.callblacklistadfree.services.BlockCallService;

public class UpdateReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent broadcastIntent)
    { 
       Intent intent = new Intent(context, BlockCallService.class) ;
       context.startService(intent) ;
    }
}
