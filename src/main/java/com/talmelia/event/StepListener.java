package com.talmelia.event;

public interface StepListener {
    public void onStep();
    public void passValue();
}
