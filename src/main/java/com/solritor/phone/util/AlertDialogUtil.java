/*
 * Builds and shows a two-button alert dialog, then recolours its message text by reaching into the
 * support AlertDialog's private fields through reflection. The negative button only dismisses the
 * dialog, and the positive button runs the caller's listener.
 */
package com.solritor.phone.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.lang.reflect.Field;

public class AlertDialogUtil {

  public static void showAlertDialog(Context context, String title, String message, String negative, String positive,
      DialogInterface.OnClickListener onClickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setNegativeButton(negative, null);
    builder.setPositiveButton(positive, onClickListener);
    AlertDialog dialog = builder.create();
    dialog.show();
    try {
      // Reads the private mAlert controller and then its mMessageView field by name. If either
      // field is not found, only the stack trace is printed and the dialog stays visible with its
      // default message colour.
      Field field = AlertDialog.class.getDeclaredField("mAlert");
      field.setAccessible(true);
      Object mAlert = field.get(dialog);
      Field mMessage = mAlert.getClass().getDeclaredField("mMessageView");
      mMessage.setAccessible(true);
      TextView mMessageView = (TextView) mMessage.get(mAlert);
      mMessageView.setTextColor(Color.parseColor("#FF646464"));
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
  }
}
