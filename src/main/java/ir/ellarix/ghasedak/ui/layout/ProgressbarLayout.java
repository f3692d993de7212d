/*
 * Inflates the progress-bar layout resource into itself at construction, using the inherited
 * inflater, and adds nothing else.
 */
package ir.ellarix.ghasedak.ui.layout;

import android.content.Context;

import ir.ellarix.ghasedakfree.R;

/**
 * a view stylised loading progress
 * 
 */
public class ProgressbarLayout extends BaseLayout
{

    public ProgressbarLayout(Context context)
    {
        super(context);        

        inflater.inflate(R.layout.layout_progress_bar, this);
    }

}
