package com.lorbefen.chatapp.base;

import com.nineoldandroids.animation.Animator;

/**
 * An animator listener whose methods do nothing, so a caller overrides only the ones it needs.
 */
public class DefaultAnimationListener implements Animator.AnimatorListener {
    /**
     * Every callback is empty, so a subclass overrides only the events it handles, with no super
     * call.
     */
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
