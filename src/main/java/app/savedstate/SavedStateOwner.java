package app.savedstate;

import androidx.lifecycle.j_2;
import androidx.savedstate.a_2;

/**
 * Lifecycle owner that provides a saved state registry.
 */
public interface SavedStateOwner extends j_2  {
  /**
   * The owner's lifecycle decides when SavedStateRegistryController may attach and restore this
   * registry.
   */
  a_2 getSavedStateRegistry();
}
