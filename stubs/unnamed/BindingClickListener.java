/*
 * Stand-in for butterknife's internal click listener (butterknife.internal.DebouncingOnClickListener),
 * which the hand-written _ViewBinding classes extend under this obfuscated name. It hands on to the
 * real butterknife 8.8.1 class: doClick runs once per frame however often the view is tapped.
 */
package unnamed;

import butterknife.internal.DebouncingOnClickListener;

public abstract class BindingClickListener extends DebouncingOnClickListener {
}
