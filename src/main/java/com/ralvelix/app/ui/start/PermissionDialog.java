/*
 * A dialog with three parallel rows, each a container, an icon and a permission label, bound from
 * the layout by PermissionDialog_ViewBinding. A click on the nextStep view calls clickNext.
 */
package com.ralvelix.app.ui.start;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fjhrt.hulanxiangcun.R;

import ui.dialog.BaseDialog;

public class PermissionDialog extends BaseDialog
{
    /**
     * content1, icon1 and permission1 form the first row; the 2 and 3 fields follow the same
     * pattern for the other rows.
     */
    @BindView(R.id.content1)
    public ViewGroup content1;
    @BindView(R.id.icon1)
    public ImageView icon1;
    @BindView(R.id.permission1)
    public TextView permission1;
    @BindView(R.id.content2)
    public ViewGroup content2;
    @BindView(R.id.icon2)
    public ImageView icon2;
    @BindView(R.id.permission2)
    public TextView permission2;
    @BindView(R.id.content3)
    public ViewGroup content3;
    @BindView(R.id.icon3)
    public ImageView icon3;
    @BindView(R.id.permission3)
    public TextView permission3;

    @OnClick(R.id.nextStep)
    public void clickNext()
    {
        throw new NullPointerException();
    }

    protected PermissionDialog()
    {
        super(null);
    }
}
