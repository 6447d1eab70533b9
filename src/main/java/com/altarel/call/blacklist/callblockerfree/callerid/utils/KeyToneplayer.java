/*
 * Plays the keypad tone for a digit from ten raw sound resources loaded into a single-stream
 * SoundPool; release ends its use.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.altarel.call.blacklist.callblockerfree.callerid.R;

public class KeyToneplayer {

    private SoundPool soundPool;
    private int[] soundIds;

    public KeyToneplayer(Context context) {

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        }else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        // The array index equals the digit, so playKeyTone(5) plays key5.
        soundIds = new int[10];
        soundIds[0] = soundPool.load(context, R.raw.key0, 1);
        soundIds[1] = soundPool.load(context, R.raw.key1, 1);
        soundIds[2] = soundPool.load(context, R.raw.key2, 1);
        soundIds[3] = soundPool.load(context, R.raw.key3, 1);
        soundIds[4] = soundPool.load(context, R.raw.key4, 1);
        soundIds[5] = soundPool.load(context, R.raw.key5, 1);
        soundIds[6] = soundPool.load(context, R.raw.key6, 1);
        soundIds[7] = soundPool.load(context, R.raw.key7, 1);
        soundIds[8] = soundPool.load(context, R.raw.key8, 1);
        soundIds[9] = soundPool.load(context, R.raw.key9, 1);
    }

    public void playKeyTone(int key) {
        // key must be 0 to 9 or the array access throws. SoundPool loads asynchronously, so a tone
        // requested right after construction may not sound.
        soundPool.play(soundIds[key], 1.0f, 1.0f, 1, 0, 1.0f);
    }

    /**
     * Frees the pool and its loaded sounds; the player plays nothing afterwards.
     */
    public void release() {
        soundPool.release();
    }
}
