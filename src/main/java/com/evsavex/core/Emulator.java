package com.evsavex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Java side of the engine. run() drives the machine (ArcadeCore) one frame every 16 ms on the
 * calling thread until cleanUp(); while not paused each frame reaches the listener's onEmuUpdate
 * on the UI thread and the view is asked to redraw.
 */
public class Emulator
{
    private static final long FRAME_MS = 16;

    public static SoundManager soundManager;

    private static Emulator instance;
    private static int level;
    private static int difficulty;
    private static boolean autofire;
    private static int lastScore;

    private final Object lock = new Object();
    private Context context;
    private EmuListener listener;
    private Handler handler;
    private boolean paused = true;
    private boolean stopped;
    private boolean updatePosted;
    private volatile int keyStates;
    volatile EmulatorView view;

    /** Delivers one frame's update on the UI thread, unless paused or cleaned up meanwhile. */
    private final Runnable update = new Runnable()
    {
        @Override
        public void run()
        {
            EmuListener l;
            synchronized (lock)
            {
                updatePosted = false;
                if (stopped || paused)
                    return;
                l = listener;
            }
            if (l != null)
                l.onEmuUpdate();
        }
    };

    public static Emulator getInstance(Context context)
    {
        if (instance == null)
            instance = new Emulator();
        instance.context = context;
        return instance;
    }

    /** Makes the engine ready for a new run(): paused, with updates posted to the main looper. */
    public void initialize()
    {
        synchronized (lock)
        {
            stopped = false;
            paused = true;
            updatePosted = false;
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void setEmuListener(EmuListener listener)
    {
        this.listener = listener;
    }

    /** Powers the machine on: stage 1, no key pressed. */
    public void reset()
    {
        keyStates = 0;
        ArcadeCore.start(0, difficulty);
    }

    /** Starts the machine at the chosen stage and difficulty. */
    public static void loadSaveState(Context context)
    {
        ArcadeCore.start(level, difficulty);
    }

    /** The machine loop; returns once cleanUp() is called. */
    public void run()
    {
        try
        {
            while (true)
            {
                synchronized (lock)
                {
                    while (paused && !stopped)
                        lock.wait();
                    if (stopped)
                        return;
                }

                ArcadeCore.step(keyStates);

                synchronized (lock)
                {
                    if (!updatePosted && !paused && !stopped)
                    {
                        updatePosted = true;
                        handler.post(update);
                    }
                }
                EmulatorView v = view;
                if (v != null)
                    v.postInvalidate();

                Thread.sleep(FRAME_MS);
            }
        }
        catch (InterruptedException e)
        {
            // The thread is asked to end
        }
    }

    public void pause()
    {
        synchronized (lock)
        {
            paused = true;
        }
    }

    public void resume()
    {
        synchronized (lock)
        {
            paused = false;
            lock.notifyAll();
        }
    }

    /** Ends run() and drops the listener, the view and any update not yet delivered. */
    public void cleanUp()
    {
        synchronized (lock)
        {
            stopped = true;
            listener = null;
            view = null;
            if (handler != null)
                handler.removeCallbacks(update);
            lock.notifyAll();
        }
    }

    public void setKeyStates(int states)
    {
        keyStates = states;
    }

    public int getGameValue(int index, int arg)
    {
        return ArcadeCore.getValue(index, arg);
    }

    public void setGameValue(int index, int a, int b)
    {
        ArcadeCore.setValue(index, a, b);
    }

    public void setLastScore(int score)
    {
        lastScore = score;
    }

    public static int getLastScore()
    {
        return lastScore;
    }

    /** Stage index 0..7. */
    public static int getLevel()
    {
        return level;
    }

    public static void setLevel(int stage)
    {
        level = stage;
    }

    /** 0 normal, 1 hard. */
    public static int getDifficulty()
    {
        return difficulty;
    }

    public static void setDifficulty(int diff)
    {
        difficulty = diff;
    }

    public static boolean isAutofire()
    {
        return autofire;
    }

    public static void setAutofire(boolean on)
    {
        autofire = on;
    }
}
