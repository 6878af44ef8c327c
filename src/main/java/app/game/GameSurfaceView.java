/*
 * Abstract drawing surface: subclasses implement the surface callbacks and run, sharing the game
 * engine and the ready, paused and running flags.
 */
package app.game;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import syronor.hitpoint.folklorefree.GameEngine;

public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    public GameEngine game;

    public boolean ready;
    public boolean paused;
    public boolean running;

    protected GameSurfaceView(Context context) {
        super(context);
    }
}
