package app.savedstate;

import android.view.View;

import v3.g_2;

public abstract class ViewTreeOwners {
  /**
   * Stores the given {@link SavedStateOwner} as a tag on the view.
   *
   * @param view the View to set the owner on.
   * @param owner the owner to store.
   */
  public static final void setViewTreeSavedStateOwner(View view, SavedStateOwner owner) {
    g_2.e(view, "<this>");
    // Reading the owner back must use ViewTagIds.savedStateOwnerTagId. A later call replaces the
    // stored owner.
    view.setTag(ViewTagIds.savedStateOwnerTagId, owner);
  }
}
