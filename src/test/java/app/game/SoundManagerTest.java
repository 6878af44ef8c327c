/*
 * Plays effects through SoundManager under Robolectric's MediaPlayer shadow and checks that stopSe
 * leaves no player started, even when the first effect slot is empty and a later one is playing.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

  @Test
  public void stopSeStopsEveryPlayingEffectPastAnEmptySlot() {
    // the program ships no sound files: every source is a 2 s sound
    ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
    List<MediaPlayer> created = new ArrayList<>();
    // Records every player SoundManager creates, so the final loop checks all six, including those
    // whose slots were reused.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
    SoundManager sound = new SoundManager(RuntimeEnvironment.getApplication());

    // five effects fill all four effect slots, the fifth reusing the first
    for (int i = 0; i < 5; i++) {
      sound.playSe(0, "se");
    }
    sound.stopSe();
    // the next effect lands in the second slot, leaving the first empty
    sound.playSe(0, "se");
    sound.stopSe();

    // Each playSe creates a new player: five in the loop, then one more.
    assertEquals(6, created.size());
    for (MediaPlayer player : created) {
      assertNotEquals(State.STARTED, shadowOf(player).getState());
    }
  }
}
