package com.talmelia.blow;

public interface BlowStatusListener {
    public void onStartBlow();

    // Only invoked when blow finish
    // @param score,the score level
    public void onStopBlow(int score);

    public void onLevelChange(int level);
    /**
     * Sent when no blow starts within 10 s.
     */
    public void pause();
}
