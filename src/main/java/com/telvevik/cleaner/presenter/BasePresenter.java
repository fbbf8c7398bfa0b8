/*
 * Base presenter that holds a view of type T and a Context, and gives subclasses empty start and
 * bindSizeText hooks to override.
 */
package com.telvevik.cleaner.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class BasePresenter<T> {
  private int defaultValue = 40;
  T view;
  Context context;

  public BasePresenter(T view, Context context)
  {
    this.view = view;
    this.context = context;
  }

  public void start()
  {
  }

  public void openActivityForResult(Class<?> activityClass, Bundle extras, int requestCode)
  {
    // The context must be an Activity, since it is cast to one below to start the activity for a
    // result.
    Intent intent = new Intent(this.context, activityClass);
    intent.putExtras(extras);
    ((Activity)this.context).startActivityForResult(intent, requestCode);
  }

  public void bindSizeText(long size, TextView textView)
  {
  }
}
