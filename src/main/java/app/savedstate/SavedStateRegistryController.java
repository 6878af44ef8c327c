/*
 * Owns one registry per SavedStateOwner, made through create() or Companion.create().
 * performAttach must run while owner.u().b() is INITIALIZED. performRestore attaches on its first
 * call if needed, and must run before that state passes the b(STARTED) check. performSave hands
 * the bundle to the registry at any time.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.lifecycle.f_2;
import androidx.savedstate.Recreator;
import androidx.savedstate.a_2;

import v3.g_2;

/**
 * Attaches, restores and saves the saved state registry of its owner.
 */
public final class SavedStateRegistryController {
  private final a_2 savedStateRegistry;
  private final SavedStateOwner owner;
  private boolean attached;

  public static final SavedStateRegistryController.Companion Companion = new SavedStateRegistryController.Companion((v3.e_2) null);

  private SavedStateRegistryController(SavedStateOwner owner) {
    this.owner = owner;
    savedStateRegistry = new a_2();
  }

  /**
   * Public form that takes an unused marker argument and only delegates to the private
   * constructor.
   */
  public SavedStateRegistryController(SavedStateOwner owner, v3.e_2 marker) {
    this(owner);
  }

  public final a_2 getSavedStateRegistry() {
    return this.savedStateRegistry;
  }

  public final void performAttach() {
    SavedStateOwner owner = this.owner;
    f_2 lifecycle = owner.u();
    // Any state other than INITIALIZED leads to the IllegalStateException below.
    boolean initialized = lifecycle.b() == f_2.b_2.INITIALIZED;
    boolean canAttach = false;
    if (initialized) {
      canAttach = true;
    }

    if (!canAttach) {
      throw new IllegalStateException("Restarter must be created only during owner\'s initialization stage");
    } else {
      lifecycle.a(new Recreator(owner));
      savedStateRegistry.e(lifecycle);
      // Records the attach so that performRestore does not attach a second time.
      this.attached = true;
    }
  }

  public final void performRestore(Bundle savedState) {
    // Lazy attach: a restore without a prior performAttach still requires the INITIALIZED state.
    if (!attached) {
      performAttach();
    }

    f_2 lifecycle = owner.u();
    // When b(STARTED) returns true, the restore is refused and the message names the current
    // state.
    if (lifecycle.b().b(f_2.b_2.STARTED)) {
      StringBuilder message = new StringBuilder();
      String prefix = "performRestore cannot be called when owner is ";
      throw new IllegalStateException(message.append(prefix).append(lifecycle.b()).toString());
    } else {
      savedStateRegistry.f(savedState);
    }
  }

  public final void performSave(Bundle outBundle) {
    g_2.e(outBundle, "outBundle");
    savedStateRegistry.g(outBundle);
  }

  public static final SavedStateRegistryController create(SavedStateOwner owner) {
    return SavedStateRegistryController.Companion.create(owner);
  }

  public static final class Companion {
    public Companion(v3.e_2 marker) {
      this();
    }

    private Companion() {

    }

    public final SavedStateRegistryController create(SavedStateOwner owner) {
      g_2.e(owner, "owner");
      return new SavedStateRegistryController(owner, (v3.e_2) null);
    }
  }
}
