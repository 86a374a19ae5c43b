/*
 * Hooks into setContentView(int), so subclasses need no toolbar code; only this overload does it,
 * and the layout must contain a Toolbar with id toolBar.
 */
package base;

import androidx.appcompat.widget.Toolbar;

import com.torletor.onenight.R;

/**
 * Activity with a title bar: the layout's toolBar becomes the action bar, with a back arrow, and
 * shows the title given to setTitle.
 */
public class TitledActivity extends BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setupToolbar(toolbar);
        showBackButton();
    }
}
