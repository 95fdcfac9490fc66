/*
 * Maps each effect name to a BaseEffect subclass and builds a new instance of it on request; the
 * only constant, standard, uses Standard.
 */
package com.talrovan.robot.common.utils.notification;

public enum Effects {
    standard(Standard.class);
    private Class<? extends BaseEffect> effectsClazz;

    private Effects(Class<? extends BaseEffect> mclass) {
        effectsClazz = mclass;
    }

    public BaseEffect getAnimator() {
        BaseEffect bviewAnimator = null;
        try {
            // Class.newInstance needs an accessible no-argument constructor; reflection failures
            // become an Error, so this returns an instance or throws, never null.
            bviewAnimator = effectsClazz.newInstance();
        } catch (ClassCastException e) {
            throw new Error("Can not initBeforeConfig animatorClazz instance");
        } catch (InstantiationException e) {
            throw new Error("Can not initBeforeConfig animatorClazz instance");
        } catch (IllegalAccessException e) {
            throw new Error("Can not initBeforeConfig animatorClazz instance");
        }
        return bviewAnimator;
    }
}
