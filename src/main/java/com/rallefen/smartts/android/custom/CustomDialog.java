/*
 * Static helpers for the app's dialogs: a message box whose confirm button can start a page, two
 * builders that wrap a supplied view with or without a title, and a date picker that writes the
 * chosen date into a text field. The message and view helpers show their dialog at once and return
 * it, while the date helper only builds its dialog, so the caller must call show on it.
 */
package com.rallefen.smartts.android.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * 公共对话框
 */
public class CustomDialog {

    /**
     * 提示框，点确定后如有intent则跳转
     */
    public static AlertDialog showDialog(final Context context, String msg, final Intent intent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (intent != null) {
                    // Runs after dismissal, so the new page opens once the dialog is gone; with a
                    // null intent the button just closes the dialog.
                    context.startActivity(intent);
                }
            }
        });
        return builder.show();
    }

    public static AlertDialog showCustomDialog(Activity activity, String title, View view) {
        return new AlertDialog.Builder(activity).setTitle(title).setView(view).show();
    }

    public static AlertDialog showCustomDialog(Activity activity, View view) {
        return new AlertDialog.Builder(activity).setView(view).show();
    }

    /**
     * 日期选择框，选中的日期写入editText
     */
    public static DatePickerDialog showDateDialog(Activity activity, final EditText editText) {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1; zero padding keeps a fixed
                // width, e.g. month index 0 and day 5 give "-01-05" after the year.
                editText.setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
