package com.briviria.volumeman;

import android.content.DialogInterface;

// Stores the shown version code so the update log appears once per update
public final class VersionDismissListener implements DialogInterface.OnDismissListener {
  public final long versionCode;

  public VersionDismissListener(long versionCode) {
	  this.versionCode = versionCode;
  }

  @Override
  public final void onDismiss(DialogInterface dialog) {
	  MyApplication.services.getEditor().putLong("version_code", versionCode);
	  MyApplication.services.getEditor().commit();
  }
}
