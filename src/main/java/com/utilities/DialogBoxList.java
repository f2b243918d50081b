/*
 * A title-less dialog that shows a caller-supplied adapter in a padded, divider-free ListView and
 * forwards item clicks to the given listener. The list is built only when the dialog is first
 * created.
 */
package com.utilities;

import app.resources2.ColorIds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapters.DialogListAdapter;

public class DialogBoxList extends Dialog
{
    public Activity context;
    public Dialog d;
    private DialogListAdapter adapter;
    private ListView view;
    private AdapterView.OnItemClickListener listener;

    public DialogBoxList(Activity context, DialogListAdapter a, AdapterView.OnItemClickListener listen)
    {
        super(context);
        // Requested in the constructor because a window feature must be set before setContentView
        // in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        adapter = a;
        listener = listen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        view = new ListView(context);
        view.setBackgroundColor(context.getResources().getColor(ColorIds.listBackground));
        view.setPadding(10,10,10,10);
        view.setDivider(null);
        setContentView(view);
        try {
            view.setAdapter(adapter);
            view.setOnItemClickListener(listener);
        } catch (Exception e) {
        }
    }


    /**
     * Valid only after onCreate has run, since view is null until then. After this call, clicks on
     * the items do nothing.
     */
    public void removeListener()
    {
        view.setOnItemClickListener(null);
    }
}
