/*
 * Shows uncommitted tasks in two tabs picked by a radio group, each tab backed by an
 * UnCommittedPoiTaskListFragment tagged "1" or "2" inside task_list_content, and adds a toolbar
 * item that toggles an edit mode. The tab type and the edit mode are saved in onSaveInstanceState
 * and read back in onCreate before initViews runs. initViews wires the toolbar and radio listeners
 * first, then checks the saved tab's button so the radio listener can set up the fragments. Edit
 * mode flips from either the menu item or toggleEditMode, and both paths update the item title and
 * notify every listener in the static list.
 */
package com.sankuai.meituan.pai.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sankuai.meituan.pai.R;
import com.sankuai.meituan.pai.base.BaseActivity3;

import java.util.ArrayList;
import java.util.List;

public class UnCommittedTaskListActivity extends BaseActivity3 implements EditModeOwner {
    private boolean editMode;
    /**
     * Tab selector: 1 means the first tab and fragment tag "1", 2 means the second tab and tag
     * "2"; any other value is treated like 1 by both switches.
     */
    private int type = 1;
    // Listeners notified whenever the edit mode is toggled
    private static List<EditModeListener> listeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_committed_task);
        setTitle("待提交任务");
        // Restoring must happen before initViews, which reads editMode for the menu title and type
        // for the initial tab.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("mType", 1);
            editMode = savedInstanceState.getBoolean("mIsEditMode", false);
        }
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = getToolbar();
        toolbar.inflateMenu(R.menu.menu_user_protol);
        // The action_disagree item serves as the edit toggle, and its title shows the current
        // mode.
        MenuItem item = toolbar.getMenu().findItem(R.id.action_disagree);
        item.setTitle(editMode ? "完成" : "编辑");

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_disagree) {
                    // These steps repeat toggleEditMode, so a change to one path should be made to
                    // the other as well.
                    editMode = !editMode;
                    menuItem.setTitle(editMode ? "完成" : "编辑");
                    for (EditModeListener l : listeners) {
                        l.onEditModeChanged(editMode);
                    }
                    return true;
                }
                return false;
            }
        });
        final RadioButton radioItem1 = (RadioButton) findViewById(R.id.radio_item1);
        final RadioButton radioItem2 = (RadioButton) findViewById(R.id.radio_item2);
        final View radioBar1 = findViewById(R.id.radio_bar1);
        final View radioBar2 = findViewById(R.id.radio_bar2);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        String[] categoryTitle = getResources().getStringArray(R.array.category_title);
        radioItem1.setText(categoryTitle[0]);
        radioItem2.setText(categoryTitle[1]);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioItem1.getId()) {
                    type = 1;
                    radioBar1.setVisibility(View.VISIBLE);
                    radioBar2.setVisibility(View.INVISIBLE);
                } else if (checkedId == radioItem2.getId()) {
                    type = 2;
                    radioBar1.setVisibility(View.INVISIBLE);
                    radioBar2.setVisibility(View.VISIBLE);
                }
                // Fragments are looked up by tag and created only when missing, so fragments
                // restored after recreation are reused rather than added twice. A new fragment's
                // edit_mode argument records only the mode at creation time; later changes reach
                // it only through the listeners.
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
                Fragment f1 = supportFragmentManager.findFragmentByTag("1");
                if (f1 == null) {
                    f1 = new UnCommittedPoiTaskListFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("type", 1);
                    arguments.putBoolean("edit_mode", editMode);
                    f1.setArguments(arguments);
                    fragmentTransaction.a(R.id.task_list_content, f1, "1");
                }
                Fragment f2 = supportFragmentManager.findFragmentByTag("2");
                if (f2 == null) {
                    f2 = new UnCommittedPoiTaskListFragment();
                    Bundle arguments = new Bundle();
                    arguments.putInt("type", 2);
                    arguments.putBoolean("edit_mode", editMode);
                    f2.setArguments(arguments);
                    fragmentTransaction.a(R.id.task_list_content, f2, "2");
                }
                // The type decides which fragment goes to b and which to c: for type 2, f1 goes to
                // b and f2 to c, and every other value reverses them.
                switch (type) {
                    case 1:
                        fragmentTransaction.b(f2).c(f1);
                        break;
                    case 2:
                        fragmentTransaction.b(f1).c(f2);
                        break;
                    default:
                        fragmentTransaction.b(f2).c(f1);
                        break;
                }
                // Called once, after both lookups and the type switch have queued their work on
                // this transaction.
                fragmentTransaction.c();
            }
        });
        // Runs after setOnCheckedChangeListener, so checking the button can reach the listener
        // above and set up the fragments; the bar visibility is also set directly here.
        switch (type) {
            case 1:
                radioItem1.setChecked(true);
                radioBar1.setVisibility(View.VISIBLE);
                radioBar2.setVisibility(View.INVISIBLE);
                break;
            case 2:
                radioItem2.setChecked(true);
                radioBar1.setVisibility(View.INVISIBLE);
                radioBar2.setVisibility(View.VISIBLE);
                break;
            default:
                radioItem1.setChecked(true);
                radioBar1.setVisibility(View.VISIBLE);
                radioBar2.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads.
        outState.putBoolean("mIsEditMode", editMode);
        outState.putInt("mType", type);
    }

    /**
     * The list is static, so a listener stays registered across activity instances until
     * removeListener is called; adding the same listener twice notifies it twice per toggle.
     */
    public static void addListener(EditModeListener l) {
        listeners.add(l);
    }

    /**
     * Only the first matching entry is removed.
     */
    public static void removeListener(EditModeListener l) {
        if (listeners != null && listeners.contains(l)) {
            listeners.remove(l);
        }
    }

    @Override
    public void toggleEditMode() {
        editMode = !editMode;
        MenuItem item = getToolbar().getMenu().findItem(R.id.action_disagree);
        item.setTitle(editMode ? "完成" : "编辑");
        for (EditModeListener l : listeners) {
            l.onEditModeChanged(editMode);
        }
    }

    /**
     * Implemented by parties that need to follow edit mode; they register through addListener and
     * receive the new mode after each toggle.
     */
    public interface EditModeListener {
        void onEditModeChanged(boolean isEditMode);
    }
}
