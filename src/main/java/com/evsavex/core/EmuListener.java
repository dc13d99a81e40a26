package com.evsavex.core;

/**
 * Receives the engine's per-frame update, on the UI thread.
 */
public interface EmuListener
{
    void onEmuUpdate();
}
