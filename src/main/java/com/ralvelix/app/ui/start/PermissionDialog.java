package com.ralvelix.app.ui.start;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ui.dialog.BaseDialog;

/**
 * Dialog showing three permission rows numbered 1 to 3. PermissionDialog_ViewBinding fills and
 * clears its fields.
 */
public class PermissionDialog extends BaseDialog
{
    @BindView
    public ViewGroup content1;
    @BindView
    public ImageView icon1;
    @BindView
    public TextView permission1;
    @BindView
    public ViewGroup content2;
    @BindView
    public ImageView icon2;
    @BindView
    public TextView permission2;
    @BindView
    public ViewGroup content3;
    @BindView
    public ImageView icon3;
    @BindView
    public TextView permission3;

    @OnClick
    public void clickNext()
    {
        throw new NullPointerException();
    }

    protected PermissionDialog()
    {
        super(null);
    }
}
