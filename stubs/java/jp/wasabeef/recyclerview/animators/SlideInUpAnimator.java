// Stand-in for wasabeef recyclerview-animators' SlideInUpAnimator (not served): see BaseItemAnimator.
package jp.wasabeef.recyclerview.animators;

public class SlideInUpAnimator extends BaseItemAnimator {
}
