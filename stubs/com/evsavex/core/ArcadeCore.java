// Stand-in for the native emulator core (the emulated arcade machine and its renderer).
// gameEvent plays the game's part for tests: the game changing one of its values.
package com.evsavex.core;

/**
 * Keeps the game's values (lives, score, level, ship position and frame, module), moves the ship
 * by the direction bits each frame and renders a 384x256 frame: the ship as a rectangle on a dark
 * background, with a beam ahead of it while fire (0x40) is read and the Force pod at its nose while
 * force (0x80) is read.
 */
public final class ArcadeCore
{
    public static final int WIDTH = 384;
    public static final int HEIGHT = 256;

    private static final int SPEED = 2;
    private static final int SHIP_W = 32;
    private static final int SHIP_H = 12;

    private static int keys, lives, score, level, shipX, shipY, shipFrame, module, difficulty;
    private static final java.util.ArrayList<int[]> events = new java.util.ArrayList<int[]>();

    private ArcadeCore() {}

    /** Starts a game at stage index 0..7 (level value 1..8) with 5 lives and the ship on the left. */
    public static synchronized void start(int stage, int diff)
    {
        keys = 0;
        lives = 5;
        score = 0;
        level = stage + 1;
        difficulty = diff;
        shipX = 48;
        shipY = 128;
        shipFrame = 0;
        module = 0;
    }

    /** One frame: applies the pending game events, then moves the ship by the direction bits. */
    public static synchronized void step(int keyStates)
    {
        keys = keyStates;
        for (int[] e : events)
            put(e[0], e[1], 0);
        events.clear();
        if ((keys & 0x100) != 0) shipX += SPEED;
        if ((keys & 0x200) != 0) shipX -= SPEED;
        if ((keys & 0x800) != 0) shipY += SPEED;
        if ((keys & 0x400) != 0) shipY -= SPEED;
        shipX = Math.max(0, Math.min(WIDTH, shipX));
        shipY = Math.max(0, Math.min(HEIGHT, shipY));
    }

    /** 1 lives, 2 score, 3 level, 4/5 ship x/y (y grows upward), 7 ship frame, 8 module. */
    public static synchronized int getValue(int index, int arg)
    {
        switch (index)
        {
            case 1: return lives;
            case 2: return score;
            case 3: return level;
            case 4: return shipX;
            case 5: return shipY;
            case 7: return shipFrame;
            case 8: return module;
        }
        return 0;
    }

    /** What the Java side writes: 6 ship x,y and 7 ship frame. */
    public static synchronized void setValue(int index, int a, int b)
    {
        if (index == 6 || index == 7)
            put(index, a, b);
    }

    /** Part-playing call: the game sets value index (1 lives, 2 score, 3 level, 8 module) on its next frame. */
    public static synchronized void gameEvent(int index, int value)
    {
        events.add(new int[] { index, value });
    }

    private static void put(int index, int a, int b)
    {
        switch (index)
        {
            case 1: lives = a; break;
            case 2: score = a; break;
            case 3: level = a; break;
            case 4: shipX = a; break;
            case 5: shipY = a; break;
            case 6: shipX = a; shipY = b; break;
            case 7: shipFrame = a; break;
            case 8: module = a; break;
        }
    }

    /** Renders the frame into pixels (WIDTH*HEIGHT ARGB): dark background (red-tinted when hard), light ship. */
    public static synchronized void render(int[] pixels)
    {
        java.util.Arrays.fill(pixels, difficulty == 1 ? 0xFF281010 : 0xFF101028);
        int top = HEIGHT - 1 - shipY - SHIP_H / 2;
        int left = shipX - SHIP_W / 2;
        fill(pixels, left, top, SHIP_W, SHIP_H, shipFrame == 0 ? 0xFF80D0FF : 0xFFFFD080);
        int nose = left + SHIP_W;
        if ((keys & 0x80) != 0)
            fill(pixels, nose + 2, top + 1, 10, SHIP_H - 2, 0xFFFF8020);
        if ((keys & 0x40) != 0)
            fill(pixels, nose + 14, top + SHIP_H / 2 - 1, WIDTH, 2, 0xFFFFFF40);
    }

    private static void fill(int[] pixels, int left, int top, int w, int h, int colour)
    {
        for (int y = Math.max(0, top); y < Math.min(HEIGHT, top + h); y++)
            for (int x = Math.max(0, left); x < Math.min(WIDTH, left + w); x++)
                pixels[y * WIDTH + x] = colour;
    }
}
