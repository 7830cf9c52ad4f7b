/*
 * Asks the user for a list of runtime permissions and reports the outcome as an Integer result
 * code posted on MainThreadBus, then closes. The caller passes three intent extras: the
 * permissions, a parallel list of per-permission rationales, and a general rationale. onCreate
 * stores these and calls requestMissingPermissions, which asks only for the permissions not yet
 * granted. onRequestPermissionsResult either reports allowed or shows a dialog built from the
 * rationales of the denied permissions, with a button to the app's settings page. After a return
 * from settings, onResume checks the full list again and reports the final result.
 */
package com.veltetor.parent.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bradazo.parent.R;
import com.veltetor.parent.common.AppConstants;
import com.veltetor.parent.common.MainThreadBus;

import java.util.ArrayList;

public class PermissionCheckerActivity extends AppCompatActivity {
    /**
     * Parallel lists from the extras: rationales.get(j) is the text for permissions.get(j).
     */
    private ArrayList<String> permissions;
    private ArrayList<String> rationales;
    private String rationale;
    /**
     * Tag for the one permission request this activity makes; the result callback checks it.
     */
    private final int requestCode = 1;
    /**
     * Set once a settings screen is opened from the dialog, so that the next onResume rechecks the
     * permissions and ends the activity.
     */
    private boolean returnedFromSettings = false;

    /**
     * Each outcome path ends here: the code is posted on MainThreadBus first, and then the
     * activity is closed.
     */
    private void finishWithResult(Integer resultCode){
        MainThreadBus.getInstance().post(resultCode);
        finish();
    }

    public void requestMissingPermissions(){
        // An empty list counts as allowed without asking the user.
        if(permissions.size() < 1) {
            finishWithResult(AppConstants.RESULT_ALLOWED);
            return;
        }
        ArrayList<String> noPermissions = new ArrayList<>();
        // E.g. for [CAMERA, READ_EXTERNAL_STORAGE] with CAMERA already granted, only
        // READ_EXTERNAL_STORAGE is requested.
        for (int i = 0; i < permissions.size(); i++) {
            int hasPermission = ContextCompat.checkSelfPermission(this, permissions.get(i));
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                noPermissions.add(permissions.get(i));
            }
        }
        if (noPermissions.size() == 0){
            finishWithResult(AppConstants.RESULT_ALLOWED);
        }
        else {
            String[] requested = noPermissions.toArray(new String[noPermissions.size()]);

            ActivityCompat.requestPermissions(
                    PermissionCheckerActivity.this,
                    requested,
                    requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window does not take touches; only the system permission UI and dialogs do
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            // Both lists arrive as serializable ArrayLists under these keys; without extras they
            // stay null.
            this.permissions = (ArrayList<String>) data.getSerializable("permissionList");
            this.rationales = (ArrayList<String>) data.getSerializable("rationaleList");

            this.rationale = data.getString("rationale");
            // A missing general rationale becomes empty, and a non-empty one gets a blank line so
            // that the per-permission texts start in their own paragraph.
            if(this.rationale == null) {
                this.rationale = "";
            }
            else{
                if(!this.rationale.isEmpty()){
                    this.rationale += "\n\n";
                }
            }
        }

        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int inRequestCode, @NonNull String[] permissionNames, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(inRequestCode, permissionNames, grantResults);
        if (grantResults.length > 0 && inRequestCode == requestCode) {
            ArrayList<String> permissions = new ArrayList<>();
            ArrayList<String> rationales = new ArrayList<>();
            // Only denied entries are kept. Each is paired with the rationale at the same index in
            // the original list, or with "" when its name is not listed there.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissions.add(permissionNames[i]);
                    String rationale = "";
                    for (int j = 0; j < this.permissions.size(); j++) {
                        if (permissionNames[i].equals(this.permissions.get(j))) {
                            rationale = this.rationales.get(j);
                        }
                    }
                    rationales.add(rationale);
                }
            }

            if (permissions.size() == 0) {
                finishWithResult(AppConstants.RESULT_ALLOWED);
            } else {
                // E.g. general "Needed for photos.\n\n" with CAMERA and STORAGE denied, both
                // having "Camera is used.", gives "Needed for photos.\n\nCamera is used.\n\n"
                // followed by the settings hint.
                String rationale = this.rationale;
                // Each denied permission's own rationale follows the general one, each text once.
                for (String permissionRationale : rationales) {
                    if (!permissionRationale.isEmpty() && !rationale.contains(permissionRationale)) {
                        rationale += permissionRationale + "\n\n";
                    }
                }

                // The settings hint always closes the message, matching the dialog's settings
                // button.
                rationale += getString(R.string.PERMISSION_INFO_SETTING);


                AlertDialog.Builder dialog = new AlertDialog.Builder(this).setMessage(rationale);

                // Closing the dialog, like cancelling it with the back key (listener below),
                // reports denied.
                dialog.setNegativeButton(getString(R.string.DIALOG_CLOSE), (dialogNegative, which) -> {
                    finishWithResult(AppConstants.RESULT_DENIED);
                });
                // Opens this app's details page, or the general app list if that screen is
                // unavailable; the activity stays open and onResume reports the result on return.
                dialog.setPositiveButton(getString(R.string.SETTING), (dialogPositive, which) -> {
                    try {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        settingsIntent.setData(uri);

                        startActivity(settingsIntent);
                        returnedFromSettings = true;
                        Log.e("eduapp", "ACTION_APPLICATION_DETAILS_SETTINGS");
                    } catch (ActivityNotFoundException e) {
                        Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        startActivity(settingsIntent);
                        returnedFromSettings = true;
                        Log.e("eduapp", "ACTION_MANAGE_APPLICATIONS_SETTINGS");
                    }
                });

                dialog.setOnCancelListener((dialogInterface) -> {
                    finishWithResult(AppConstants.RESULT_DENIED);
                });

                AlertDialog dialogAlert = dialog.create();
                // Touches outside do not cancel, so only the two buttons or the back key end the
                // dialog.
                dialogAlert.setCanceledOnTouchOutside(false);

                // Avoids showing a dialog on an activity that is already closing.
                if (!PermissionCheckerActivity.this.isFinishing()) {
                    dialogAlert.show();
                }
            }
        } else {
            // An interrupted request delivers empty arrays and counts as denied. A different
            // request code is reported as allowed.
            finishWithResult(grantResults.length == 0 ? AppConstants.RESULT_DENIED : AppConstants.RESULT_ALLOWED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs at start and after the system prompt; only a return from settings,
        // with the flag set, ends the activity here.
        if (returnedFromSettings) {
            ArrayList<String> noPermissions = new ArrayList<>();
            // The whole original list is rechecked, not only the denied entries; any one still
            // missing reports denied.
            for (int i = 0; i < permissions.size(); i++) {
                int hasPermission = ContextCompat.checkSelfPermission(this, permissions.get(i));
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    noPermissions.add(permissions.get(i));
                }
            }
            if (noPermissions.size() == 0) {
                finishWithResult(AppConstants.RESULT_ALLOWED);
                Log.e("eduapp", "onActivityResult - ALLOW");
            } else {
                finishWithResult(AppConstants.RESULT_DENIED);
                Log.e("eduapp", "onActivityResult - DENY");
            }
        }
    }
}
