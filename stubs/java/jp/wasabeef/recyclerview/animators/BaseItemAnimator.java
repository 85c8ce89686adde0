// Stand-in for wasabeef recyclerview-animators (jp.wasabeef.recyclerview.animators, not served):
// the support DefaultItemAnimator does the animating.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public abstract class BaseItemAnimator extends DefaultItemAnimator {
}
