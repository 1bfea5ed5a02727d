// Stand-in for Android-PickerView (com.bigkoo.pickerview): shows the first-level options as a
// dialog list and reports the tapped index (the app passes no second or third level).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final View.OnClickListener cancelListener;
    private final List<T> options = new ArrayList<>();

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, View.OnClickListener cancelListener) {
        this.context = context;
        this.listener = listener;
        this.cancelListener = cancelListener;
    }

    public void setPicker(List<? extends T> options1) {
        options.clear();
        if (options1 != null) options.addAll(options1);
    }

    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        // options2 and options3 are ignored here, unlike the library, which shows them as linked
        // wheels; so the listener always gets 0 for the second and third index, and a null View.
        setPicker(options1);
    }

    public void show() {
        CharSequence[] labels = new CharSequence[options.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(options.get(i));
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = new AlertDialog.Builder(context)
                .setItems(labels, (d, which) -> listener.onOptionsSelect(which, 0, 0, null))
                .setNegativeButton("取消", (d, which) -> {
                    if (cancelListener != null) {
                        cancelListener.onClick(dialog[0].getButton(DialogInterface.BUTTON_NEGATIVE));
                    }
                })
                .show();
    }
}
