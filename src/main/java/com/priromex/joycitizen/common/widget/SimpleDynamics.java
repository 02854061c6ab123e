package com.priromex.joycitizen.common.widget;

public class SimpleDynamics extends Dynamics{

    /** Friction factor, multiplied into the velocity on each update */
    private float mFrictionFactor;
    
    /** Factor applied to the distance to the limit and added to the velocity on each update */
    private float mSnapToFactor;
    
    /**
     * Creates a simple physics-based animation
     * @param frictionFactor Friction factor, multiplied into the velocity on each update
     * @param snapToFactor Factor pulling the position back towards the limit
     */
    public SimpleDynamics(float frictionFactor, float snapToFactor) {
        // A friction factor below 1 makes the velocity decay on every update.
        mFrictionFactor = frictionFactor;
        mSnapToFactor = snapToFactor;
    }

    /**
     * dt is in milliseconds. With velocity 500 and dt 20, the position moves by 10; friction 0.95
     * then leaves velocity 475.
     */
    @Override 
    protected void onUpdate(int dt) {
        // basic rubber band model
        mVelocity += getDistanceToLimit() * mSnapToFactor;

        // vel to pos
        mPosition += (1 * mVelocity * dt / 1000);

        // deceleration from friction
        mVelocity *= mFrictionFactor;
    }
    
}
