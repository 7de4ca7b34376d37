/*
 * Gives beep and vibration feedback for a completed or failed action. Sound is gated by
 * DataHolder's sound setting, while vibration always runs. The MediaPlayers are created lazily
 * from the first context passed in and then kept in static fields for reuse. The error signal is
 * two beeps 300 ms apart on two separate players, so the second can start while the first is still
 * playing, followed by a one-second vibration.
 */
package com.evritra.dgscale.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.evritra.dgscale.R;
import com.evritra.dgscale.data.DataHolder;

public class SoundHelper {
    static MediaPlayer player;
    static MediaPlayer player2;
    static ToneGenerator toneComplete;
    static ToneGenerator toneFail;
    static ToneGenerator toneReader;

    final public static void playSoundError(final Context context) {
        if(DataHolder.getInstance().isSoundEnable()){
            // Created once with whichever context arrives first, then shared with
            // playSoundComplete.
            if(player==null){
                player = MediaPlayer.create(context, R.raw.beep);
            }
            player.start();
            // Second beep shortly after the first one
            final Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper, so the second beep runs on the UI thread whatever thread
            // called. It uses the captured context if player2 does not exist yet.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(player2==null){
                        player2 = MediaPlayer.create(context, R.raw.beep);
                    }
                    player2.start();
                }
            }, 300);
        }

        // API 26 and up use VibrationEffect with amplitude 10 out of 255 for 1000 ms. Older
        // devices call the plain duration overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(1000, 10));
        }else{
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
        }
    }

    final public static void playSoundComplete(Context context) {
        if(DataHolder.getInstance().isSoundEnable()){
            if(player==null){
                player = MediaPlayer.create(context, R.raw.beep);
            }

            player.start();
        }

        // A 150 ms buzz, much shorter than the one-second error vibration, so the two results feel
        // different.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(150, 10));
        }else{
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(150);
        }
    }
}
