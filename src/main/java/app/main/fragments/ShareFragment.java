/*
 * Offers two share actions, built as buttons in code: a text link to the app's store page, and the
 * installed package file itself. For the file, the version and permission are checked first; when
 * nothing needs granting onPermissionGranted runs at once, otherwise permission is requested and
 * the public onPermissionGranted must be called once it is granted. That method copies the package
 * to a downloads folder and shares the copy through a FileProvider content URI.
 */
package app.main.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.main.PermissionChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The share page: share the app's store link, or send the app's own install file. The file is
 * first copied to a downloads folder: from API 29 the app's own, which needs no permission; below
 * it the shared one, which needs WRITE_EXTERNAL_STORAGE (request 203).
 */
public class ShareFragment extends BaseFragment {
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LinearLayout page = createPage();
    Button link = new Button(getActivity());
    link.setText(localize("Share_Link"));
    link.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
            "https://play.google.com/store/apps/details?id=" + getProject().getPackageId());
        // The chooser, titled with the app name, lets the user pick the app that receives the
        // text.
        startActivity(Intent.createChooser(intent, getProject().getAppName()));
      }
    });
    page.addView(link);

    Button file = new Button(getActivity());
    file.setText(localize("Share_File"));
    file.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        PermissionChecker checker = new PermissionChecker(requireActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || checker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          onPermissionGranted();
        } else {
          checker.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 203);
        }
      }
    });
    page.addView(file);
    return page;
  }

  /**
   * Copies the install file to the downloads folder and sends it.
   */
  public void onPermissionGranted() {
    // sourceDir is the path of this app's installed package file.
    File apk = new File(requireActivity().getApplicationInfo().sourceDir);
    File folder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        ? requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    // Named after the app; an earlier copy with the same name is overwritten, as FileOutputStream
    // truncates the file.
    File copy = new File(folder, getProject().getAppName() + ".apk");

    copy.getParentFile().mkdirs();
    try (InputStream in = new FileInputStream(apk); OutputStream out = new FileOutputStream(copy)) {
      byte[] buffer = new byte[8192];
      // read returns -1 at end of file, which ends the loop; the try block closes both streams.
      for (int count = in.read(buffer); count > 0; count = in.read(buffer)) {
        out.write(buffer, 0, count);
      }
    } catch (IOException e) {
      // When the copy fails, an error is shown and nothing is shared.
      getDrawerActivity().showError("", e.getMessage());
      return;
    }

    // The authority, the package name plus .files, must match a FileProvider declared for this
    // app, or getUriForFile throws IllegalArgumentException.
    Uri uri = FileProvider.getUriForFile(requireActivity(), requireActivity().getPackageName() + ".files", copy);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("application/vnd.android.package-archive");
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    // Lets the receiving app read the content URI without any storage permission of its own.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    startActivity(Intent.createChooser(intent, getProject().getAppName()));
  }
}
