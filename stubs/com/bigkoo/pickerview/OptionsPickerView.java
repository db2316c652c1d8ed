// Stand-in for Android-PickerView 2.x (com.bigkoo.pickerview): a plain single-choice AlertDialog built in code;
// choosing an option calls back its index (options2 and options3 are 0) and dismisses.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private ArrayList<String> options = new ArrayList<>();
    private String title;
    /**
     * Stored but never read; the library's wheel can loop, this list does not.
     */
    private boolean cyclic;
    private boolean cancelable = true;
    private int selected;
    private OnOptionsSelectListener listener;
    private AlertDialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    /** The list is kept by reference and read when the picker is shown. */
    public void setPicker(ArrayList<String> options) {
        this.options = options != null ? options : new ArrayList<String>();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setSelectOptions(int option1) {
        selected = option1;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        String[] items = options.toArray(new String[0]);
        int checked = selected >= 0 && selected < items.length ? selected : -1;
        // A tap reports at once here, whereas the library's wheels report only when its confirm
        // button is pressed.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        selected = which;
                        dismiss();
                        if (listener != null) {
                            listener.onOptionsSelect(which, 0, 0);
                        }
                    }
                })
                .create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
