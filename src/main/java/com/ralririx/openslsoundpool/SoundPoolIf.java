package com.ralririx.openslsoundpool;

import android.content.Context;

/**
 * Two kinds of ID pass through this interface. load returns a sample ID, which play takes. play
 * returns a stream ID, which stop, pause and resume take. Pass each ID only to the methods
 * documented to accept it.
 */
public interface SoundPoolIf {

    /**
     * Load a sound from the specified resource.
     *
     * @param context  the application context
     * @param resourceId the resource ID
     * @return the ID of the sound
     */
    int load(Context context, int resourceId);

    /**
     * Play a sound resource.
     *
     * @param sampleId  the ID of the sound to play
     * @param leftRight the left/right balance
     * @return the stream ID for the playing sound
     */
    int play(int sampleId, float leftRight);

    /**
     * Stop a sound that was played using {@link #play(int, float)}.
     *
     * @param streamId the sound ID returned by {@link #play(int, float)} function
     */
    void stop(int streamId);

    /**
     * Pause a sound that was played using {@link #play(int, float)}
     *
     * @param streamId the sound ID returned by {@link #play(int, float)} function
     */
    void pause(int streamId);

    /**
     * Resume playing a sound that was paused using {@link #pause(int)}.
     *
     * @param streamId the sound ID returned by {@link #play(int, float)} function
     */
    void resume(int streamId);

    /**
     * Release the sound pool.
     */
    void release();
}
