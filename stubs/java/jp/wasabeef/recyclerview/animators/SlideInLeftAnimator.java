// Stand-in for wasabeef recyclerview-animators' SlideInLeftAnimator (not served): see BaseItemAnimator.
package jp.wasabeef.recyclerview.animators;

public class SlideInLeftAnimator extends BaseItemAnimator {
}
