package com.priromex.joycitizen.common.widget;

/**
 * 基于物理模型的动画的基类:位置、速度和位置的上下限
 */
public abstract class Dynamics {

	/** 当前位置 */
	protected float mPosition;

	/** 当前速度 */
	protected float mVelocity;

	/** 位置上限 */
	protected float mMaxPosition = Float.MAX_VALUE;

	/** 位置下限 */
	protected float mMinPosition = -Float.MAX_VALUE;

	/**
	 * Signed distance from the position back to the nearest limit: negative above the maximum,
	 * positive below the minimum, 0 inside. Adding it to the velocity pulls the position back.
	 */
	protected float getDistanceToLimit() {
		if (mPosition > mMaxPosition) {
			return mMaxPosition - mPosition;
		}
		if (mPosition < mMinPosition) {
			return mMinPosition - mPosition;
		}
		return 0;
	}

	/**
	 * 更新位置和速度
	 * 
	 * @param dt
	 *            距上次更新的时间,单位毫秒
	 */
	protected abstract void onUpdate(int dt);

}
