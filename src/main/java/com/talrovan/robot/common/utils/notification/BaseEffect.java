package com.talrovan.robot.common.utils.notification;

/**
 * Base of the dialog effects listed in Effects; each needs a public no-argument constructor,
 * because Effects.getAnimator() builds them by reflection.
 */
public abstract class BaseEffect {

    public BaseEffect() {
    }
}
