/*
 * Plays background music and short sound effects from raw resources looked up by name, and
 * triggers a brief vibration. Slot 0 of the player array holds music; slots 1 to 4 hold effects
 * and are reused in turn, so at most four effects sound at once. Volumes are kept as 0 to 100 and
 * scaled to MediaPlayer's 0.0 to 1.0 range. Playback calls swallow exceptions, so a missing
 * resource fails silently.
 */
package app.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CombinedVibration;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

public class SoundManager implements MediaPlayer.OnCompletionListener {

    private Context context;
    private MediaPlayer[] players = new MediaPlayer[5];

    /**
     * Holds the next effect slot minus one, kept in 0..3 so that players[sePlayerIndex + 1] falls
     * in 1..4.
     */
    private int sePlayerIndex;
    /**
     * Volumes are in percent; 50 becomes 0.5f when applied to both channels.
     */
    private int musicVolume;
    private int seVolume;

    public SoundManager(Context context) {
        this.context = context;

        this.sePlayerIndex = 0;
        this.musicVolume = 100;
        this.seVolume =  100;
    }

    public int getMusicPosition() {
        if (players[0] == null) {
            return 0;
        }

        return players[0].getCurrentPosition();
    }

    public void playBgm(String soundName, int frequency) {
        playBgmFrom(soundName, frequency, 0);
    }

    public void playBgmFrom(String soundName, int frequency, int startPos) {
        try {
            stopMusic();

            int soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            players[0] = MediaPlayer.create(context, soundId);
            players[0].seekTo(startPos);
            players[0].start();

            // Volume is set after start from the stored musicVolume, so a change made while no
            // music was playing takes effect here.
            players[0].setVolume((float)musicVolume / 100.0f, (float)musicVolume / 100.0f);

            // Only frequency 0 registers the completion listener that restarts the track; any
            // other value plays the track once.
            if (frequency == 0) {
                players[0].setOnCompletionListener(this);
            }
        } catch(Exception e) {
            // Ignore exception
        };
    }

    public void playSe(int frequency, String soundName) {
        try {
            // Reusing a slot stops and releases the effect still in it, so the fifth effect in a
            // row cuts off the first.
            if (players[sePlayerIndex + 1] != null) {
                players[sePlayerIndex + 1].stop();
                players[sePlayerIndex + 1].release();
                players[sePlayerIndex + 1] = null;
            }
        } catch(Exception e) {
            // Ignore exception
        };

        try {
            int soundId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
            players[sePlayerIndex + 1] = MediaPlayer.create(context, soundId);
            players[sePlayerIndex + 1].start();

            players[sePlayerIndex + 1].setVolume((float)seVolume / 100.0f, (float)seVolume / 100.0f);

            // The index advances only after the player has been created, started and given its
            // volume, so a failed sound leaves the next call on the same slot.
            this.sePlayerIndex++;
            if (this.sePlayerIndex >= 4) {
                this.sePlayerIndex = 0;
            }
        } catch (Exception e) {
            // Ignore exception
        }
    }

    public void releaseAll() {
        for (int i = 0; i < 5; i++) {
            if (players[i] == null) {
                continue;
            }

            players[i].stop();
            players[i].setOnCompletionListener(null);
            players[i].release();
            players[i] = null;
        }
    }

    public void setMusicVolume(int value) {
        musicVolume = value;
        // The value is stored even when no music is playing, so the next playBgmFrom uses it.
        if (players[0] == null) {
            return;
        }

        players[0].setVolume((float)value / 100.0f, (float)value / 100.0f);
    }

    public void setSeVolume(int value) {
        seVolume = value;
        // Only effect players that exist now change; new ones read seVolume when playSe creates
        // them.
        for (int i = 1; i < 5; i++) {
            if(players[i] == null) {
                continue;
            }

            players[i].setVolume((float)value / 100.0f, (float)value / 100.0f);
        }
    }

    public void stopMusic() {
        if (players[0] == null) {
            return;
        }

        try {
            players[0].stop();
            players[0].setOnCompletionListener(null);
            players[0].release();
            players[0] = null;
        } catch (Exception e) {
            // Ignore exception
        }
    }

    public void stopSe() {
        for(int i = 1; i < 5; i++) {
            if(players[i] == null) {
                continue;
            }

            try {
                players[i].stop();
                players[i].setOnCompletionListener(null);
                players[i].release();
                players[i] = null;
            } catch (Exception e) {
                // Ignore exception
            }
        }
    }

    public void vibrate(int intensity) {
        // On API 31 and up, a 100 ms one-shot goes through VibratorManager to all vibrators. API
        // 26 to 30 sends the same effect to the default vibrator, and older releases use the
        // millisecond overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            VibratorManager vibratorManager = (VibratorManager)context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            if (vibratorManager != null) {
                CombinedVibration vibration = CombinedVibration.createParallel(
                        VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));

                vibratorManager.vibrate(vibration);
            }
        } else {
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }
        }
    }

    @Override        
    public void onCompletion(MediaPlayer mp) {
        // This checks slot 0 rather than mp, so a completion that arrives after stopMusic cleared
        // the slot does nothing.
        if(players[0] == null) {
            return;
        }

        try {
            // Seeking to 0 and starting again is what loops the track, since the player itself is
            // never set to loop.
            players[0].seekTo(0);
            players[0].start();
        } catch (Exception e) {
            // Ignore exception
        }
    }
}
