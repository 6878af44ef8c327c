/*
 * Tag id under which ViewTreeOwners stores a SavedStateOwner on a view.
 */
package app.savedstate;

import app.example.staff.R;

public abstract class ViewTagIds {
  public static int savedStateOwnerTagId = R.id.boundsView;
}
