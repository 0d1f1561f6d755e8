/*
 * Shows and edits the signed-in user's profile: name, email, date of birth, and Aadhaar, PAN and
 * GSTIN numbers with optional picture copies. onCreate fills the form from SessionManager2 and,
 * unless the launch extra set finishOnSuccess, calls loadProfile, passing this activity as the
 * OpcodeListener so replies are handled in onOpcodeUpdate. Tapping the right-hand icon of the
 * Aadhaar or PAN field checks permissions and opens a picker with request code 101 or 102.
 * onActivityResult turns the result into aadhaarBitmap or panBitmap. The submit button runs a
 * validator chain chosen by which ID fields are still editable and by the KYC flag, then
 * submitProfile sends the form. An UPDATE reply calls loadProfile again, and its SUCCESS reply
 * refreshes the form.
 */
package com.jalrano.activity;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.jalrano.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.NetworkUtils;
import unnamed.AppConstants;
import unnamed.BaseActivity;
import android.support.v7.app.AlertDialog;
import unnamed.OperatorLookup;
import unnamed.InputValidator;
import unnamed.LoginHandler;
import unnamed.MessageDialog;
import unnamed.OpcodeListener;
import unnamed.RechargeCallback;
import unnamed.SessionManager2;
import unnamed.UpdateStatusRequest;

/**
 * Acts as its own OpcodeListener for network replies and as the click listener for the submit,
 * skip and two attachment-view controls, which are registered at the end of onCreate.
 */
public class ProfileActivity extends BaseActivity implements OpcodeListener, View.OnClickListener {

    /**
     * Used both as the Log tag and as the line passed to FirebaseCrash.log before each reported
     * exception.
     */
    private static final String logTag = ProfileActivity.class.getSimpleName();
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * The validators put their error text on these wrapping layouts rather than on the EditTexts,
     * and clear it with setErrorEnabled(false).
     */
    private TextInputLayout aadhaarLayout, panLayout, gstinLayout, usernameLayout, numberLayout, emailLayout, firstNameLayout, lastNameLayout, dobLayout;
    private EditText aadhaarInput, panInput, gstinInput, usernameInput, numberInput, emailInput, firstNameInput, lastNameInput, dobInput;
    private ProgressDialog progressDialog;
    /**
     * Single source of stored profile values: read to pre-fill the form, re-read after a SUCCESS
     * reply, and used for the user id, PIN, session key and token sent with requests.
     */
    private SessionManager2 profileData;
    /**
     * Only its isValidDate is used, as the last check in validateDob.
     */
    private OperatorLookup dateValidator;
    /**
     * File URI handed to the camera as EXTRA_OUTPUT. It is kept across activity recreation under
     * the "file_uri" key and read in the camera branch of onActivityResult, which then deletes the
     * file.
     */
    private Uri imageUri;
    private TextView aadhaarAttachmentView, panAttachmentView, skipButton;
    /**
     * Overwritten by each call to showImageDialog or showImageUrlDialog, so it refers only to the
     * most recently opened dialog.
     */
    private ImageView dialogImage;
    /**
     * Taken from AppConstants.secondaryList in onCreate. It may be null, so the SUCCESS branch
     * checks it before notifying.
     */
    RechargeCallback profileCallback;
    /**
     * Set from the launch extras. When true, onCreate skips loadProfile, the UPDATE branch shows
     * no success dialog, and a SUCCESS reply moves on to CustomActivity and finishes this screen.
     */
    private boolean finishOnSuccess = false;
    /**
     * context and listener are both set to this activity in onCreate, before any dialog or request
     * uses them.
     */
    Context context;
    OpcodeListener listener;
    /**
     * Null until a picture comes back for request code 101. Only a bitmap picked in this session
     * satisfies validateAadhaarImage, and a null value is sent as an empty string.
     */
    private Bitmap aadhaarBitmap = null;
    /**
     * Same role as aadhaarBitmap, for request code 102 and the PAN field.
     */
    private Bitmap panBitmap = null;

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources for the icons set on the input fields.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Appends one copy of intent to intentList for every activity that can handle it, each copy
     * pinned to that activity's package. It returns the same list it was given, unchanged when
     * nothing resolves.
     */
    private List<Intent> addPackageIntents(final Context context, final List<Intent> intentList, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Copying the template keeps its action, data URI and extras, so camera entries still
            // carry EXTRA_OUTPUT.
            Intent customIntent = new Intent(intent);
            customIntent.setPackage(packageName);
            intentList.add(customIntent);
            Log.d(logTag, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return intentList;
    }

    /**
     * Shows the progress dialog and sends the whole form through UpdateStatusRequest, with both ID
     * pictures Base64-encoded. Offline, it shows a message dialog and sends nothing. The progress
     * dialog is dismissed by hideProgress at the start of onOpcodeUpdate.
     */
    private void submitProfile(Bitmap aadhaar, Bitmap pan) {
        try {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                progressDialog.setMessage(AppConstants.msgPleaseWait);
                showProgress();
                // A null bitmap encodes to an empty string, so both copy keys are always present
                // in params, even when the user attached nothing.
                String aadhaarProofEncode = encodeBitmap(aadhaar);
                String panProofEncode = encodeBitmap(pan);
                // Text values are trimmed the same way the validators trim them, so the checked
                // value matches the sent value.
                Map<String, String> params = new HashMap();
                params.put(AppConstants.keyUserId, profileData.getUserId());
                params.put(AppConstants.keyFirstName, firstNameInput.getText().toString().trim());
                params.put(AppConstants.keyLastName, lastNameInput.getText().toString().trim());
                params.put(AppConstants.keyEmail, emailInput.getText().toString().trim());
                params.put(AppConstants.keyDob, dobInput.getText().toString().trim());
                params.put(AppConstants.keyAadhaarNumber, aadhaarInput.getText().toString().trim());
                params.put(AppConstants.keyPanCard, panInput.getText().toString().trim());
                params.put(AppConstants.keyGstin, gstinInput.getText().toString().trim());
                params.put(AppConstants.keyAadhaarCopy, aadhaarProofEncode);
                params.put(AppConstants.keyPanCopy, panProofEncode);
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                // listener is this activity, so whatever opcode the request reports is handled by
                // onOpcodeUpdate.
                UpdateStatusRequest.getInstance(getApplicationContext()).sendRequest(listener, AppConstants.urlUpdateProfile, params);
            } else {
                // The no-network path neither shows the progress dialog nor builds params.
                MessageDialog message = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn));
                message.show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Asks for a visible keyboard only when the view actually takes focus. requestFocus returns
     * false for views that cannot take focus, such as the disabled verified fields, so the
     * keyboard is not forced up for those.
     */
    private void focusAndShowInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows an in-memory bitmap, used for a picture picked in this session, in a dialog inflated
     * from alert_dialog_img.
     */
    private void showImageDialog(Bitmap bitmap) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog_img, null);
        dialogImage = (ImageView) dialogView.findViewById(R.id.dialog_imageview);
        dialogImage.setImageBitmap(bitmap);
        dialogBuilder.setView(dialogView);
        dialogBuilder.show();
    }

    /**
     * Same dialog, but ImageLoader's singleton fills the ImageView from url asynchronously. This
     * is used when only a server-side copy exists.
     */
    private void showImageUrlDialog(String url) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.alert_dialog_img, null);
        dialogImage = (ImageView) dialogView.findViewById(R.id.dialog_imageview);
        ImageLoader.getInstance().displayImage(url, dialogImage);
        dialogBuilder.setView(dialogView);
        dialogBuilder.show();
    }

    /**
     * Returns a File object under external storage in ".recharge/Images", named with a
     * fifteen-character yyyyMMdd_HHmmss timestamp plus AppConstants.extJpg. The file itself is not
     * created. It returns null when the folder cannot be made, when type is anything but 1, or on
     * any exception. Two calls in the same second give the same name.
     */
    private static File createImageFile(int type) {
        File mediaFile = null;
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), ".recharge/Images");
            // mkdirs is attempted only when the folder is missing. If it fails, the problem is
            // reported and mediaFile stays null.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                FirebaseCrash.report(new Exception(AppConstants.msgUploadDirError));
                if (AppConstants.isDebugMode) {
                    Log.d(logTag, AppConstants.msgUploadDirError);
                }
            } else {
                // Locale.getDefault only affects digit formatting here, since the pattern has no
                // month or day names.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                if (type == 1) {
                    mediaFile = new File(mediaStorageDir.getPath() + File.separator + timeStamp + AppConstants.extJpg);
                }
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
        return mediaFile;
    }

    /**
     * Passes only when a picture was picked in this session. A copy already stored on the server
     * does not count, so unverified fields need a fresh attachment.
     */
    private boolean validateAadhaarImage() {
        boolean isValid = false;
        if (aadhaarBitmap == null) {
            aadhaarLayout.setError(getString(R.string.err_msg_aadhaar_img));
            focusAndShowInput(aadhaarInput);
        } else {
            aadhaarLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Checks run in order and the first failure sets the message: empty gives err_msg_aadhaar, and
     * a value rejected by InputValidator or shorter than 12 characters gives err_msg_v_aadhaar.
     * For example, an 11-character value that InputValidator accepts still fails the length test.
     */
    private boolean validateAadhaar() {
        boolean isValid = false;
        if (aadhaarInput.getText().toString().trim().length() < 1) {
            aadhaarLayout.setError(getString(R.string.err_msg_aadhaar));
            focusAndShowInput(aadhaarInput);
        } else if (!InputValidator.isValidAadhaar(aadhaarInput.getText().toString().trim())) {
            aadhaarLayout.setError(getString(R.string.err_msg_v_aadhaar));
            focusAndShowInput(aadhaarInput);
        } else if (aadhaarInput.getText().toString().trim().length() < 12) {
            aadhaarLayout.setError(getString(R.string.err_msg_v_aadhaar));
            focusAndShowInput(aadhaarInput);
        } else {
            aadhaarLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Mirrors validateAadhaarImage for panBitmap and the PAN field.
     */
    private boolean validatePanImage() {
        boolean isValid = false;
        if (panBitmap == null) {
            panLayout.setError(getString(R.string.err_msg_pan_img));
            focusAndShowInput(panInput);
        } else {
            panLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Empty and badly formed values get different messages. The format rule lives entirely in
     * InputValidator.isValidPan.
     */
    private boolean validatePan() {
        boolean isValid = false;
        if (panInput.getText().toString().trim().length() < 1) {
            panLayout.setError(getString(R.string.err_msg_pan));
            focusAndShowInput(panInput);
        } else if (!InputValidator.isValidPan(panInput.getText().toString().trim())) {
            panLayout.setError(getString(R.string.err_msg_v_pan));
            focusAndShowInput(panInput);
        } else {
            panLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * The value is trimmed first, so surrounding spaces do not fail the pattern. Both the empty
     * and the malformed case show the same err_v_msg_email text.
     */
    private boolean validateEmail() {
        boolean isValid = false;
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty() || !isValidEmail(email)) {
            emailLayout.setError(getString(R.string.err_v_msg_email));
            focusAndShowInput(emailInput);
        } else {
            emailLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only requires at least one non-space character. No format rule applies to names.
     */
    private boolean validateFirstName() {
        boolean isValid = false;
        if (firstNameInput.getText().toString().trim().length() < 1) {
            firstNameLayout.setError(getString(R.string.err_msg_firsttname));
            focusAndShowInput(firstNameInput);
        } else {
            firstNameLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Same rule as validateFirstName, for the last name.
     */
    private boolean validateLastName() {
        boolean isValid = false;
        if (lastNameInput.getText().toString().trim().length() < 1) {
            lastNameLayout.setError(getString(R.string.err_msg_lastname));
            focusAndShowInput(lastNameInput);
        } else {
            lastNameLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * A trimmed value of 9 characters or fewer is rejected before isValidDate runs. For example,
     * "1/2/2000" (8 characters) fails on length alone, so at least 10 characters are needed for
     * the date check to run.
     */
    private boolean validateDob() {
        boolean isValid = false;
        if (dobInput.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(R.string.err_msg_date));
            focusAndShowInput(dobInput);
        } else if (dobInput.getText().toString().trim().length() <= 9) {
            dobLayout.setError(getString(R.string.err_msg_datedob));
            focusAndShowInput(dobInput);
        } else if (!dateValidator.isValidDate(dobInput.getText().toString().trim())) {
            dobLayout.setError(getString(R.string.err_msg_datedob));
            focusAndShowInput(dobInput);
        } else {
            dobLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * Re-sends the stored user id, PIN, session key and token to AppConstants.urlLogin through
     * LoginHandler, with this activity as listener. No progress dialog is shown. The SUCCESS
     * branch of onOpcodeUpdate then re-reads profileData to refresh the form.
     */
    private void loadProfile() {
        try {
            if (NetworkUtils.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap();
                params.put(AppConstants.keyUserId, profileData.getUserId());
                params.put(AppConstants.keyPassword, profileData.getPin());
                params.put(AppConstants.keySession, profileData.getSessionKey());
                params.put(AppConstants.keyApiToken, profileData.getToken());
                params.put(AppConstants.keyFormat, AppConstants.keyJson);
                // The user id and PIN are passed both as arguments and inside params.
                LoginHandler.getInstance(context).requestLogin(listener, profileData.getUserId(), profileData.getPin(), true, AppConstants.urlLogin, params);
            } else {
                MessageDialog message = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(getString(R.string.network_conn));
                message.show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
    }

    /**
     * Both helpers check isShowing first, so calling either one twice has the same effect as
     * calling it once.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Below API 23 permissions are granted at install, so the result is true. From API 23 on, a
     * missing storage or camera permission shows a toast, requests both with request code 1, and
     * returns false. The caller then does nothing more, and the user must tap the icon again after
     * granting. An exception also yields false.
     */
    private boolean checkPermissions() {
        boolean permission = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int readExt = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (readExt != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                            1);
                } else {
                    int cameraPer = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                    if (cameraPer != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                1);
                    } else {
                        permission = true;
                    }
                }
            } else {
                permission = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
        return permission;
    }

    /**
     * Decides whether the touch listeners offer the chooser with camera entries or only a plain
     * gallery pick.
     */
    private boolean hasCamera() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Sets imageUri as a side effect, then collects one gallery entry per gallery app and one
     * camera entry per camera app. The last entry becomes the chooser's main target and the rest
     * go into EXTRA_INITIAL_INTENTS. For example, two gallery apps and one camera app make three
     * entries: the camera entry is the main target and the two gallery entries are initial
     * intents. It returns null when nothing resolves.
     */
    public Intent createImageChooserIntent(final Context context) {
        imageUri = createImageUri(1);
        Intent chooserIntent = null;
        List<Intent> intentList = new ArrayList<>();
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // onActivityResult never reads returned image extras. It uses the result's data URI, or
        // else the file at imageUri.
        takePhotoIntent.putExtra("return-data", true);
        // The camera writes the full-size photo to imageUri, which the camera branch of
        // onActivityResult decodes and then deletes.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intentList = addPackageIntents(context, intentList, pickIntent);
        intentList = addPackageIntents(context, intentList, takePhotoIntent);
        if (intentList.size() > 0) {
            // remove takes the entry out of the list before toArray, so the main target is not
            // listed twice.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    context.getString(R.string.app_name));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }
        return chooserIntent;
    }

    /**
     * Compresses to JPEG at quality 80 and Base64-encodes the bytes. Base64.DEFAULT inserts line
     * breaks, and the output is about 4/3 of the input: 30,000 JPEG bytes become about 40,000
     * characters plus line breaks. Null input, or an exception before the assignment, gives an
     * empty string.
     */
    public String encodeBitmap(Bitmap bitmap) {
        String encodedImage = "";
        try {
            if (bitmap != null) {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                byte[] byteArray = outputStream.toByteArray();
                encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
        return encodedImage;
    }

    @Override
    public void onOpcodeUpdate(String opCode, String message) {
        try {
            hideProgress();
            // UPDATE means the submit was accepted. The profile is reloaded at once. In the
            // first-run flow, no dialog is shown, because the SUCCESS that follows leaves the
            // screen.
            if (opCode.equals("UPDATE")) {
                loadProfile();
                if (!finishOnSuccess) {
                    MessageDialog dialog = new MessageDialog(context, 2).setTitleText(getString(R.string.success)).setContentText(message);
                    dialog.show();
                }
            } else if (opCode.equals("SUCCESS")) {
                emailInput.setText(profileData.getEmail());
                firstNameInput.setText(profileData.getFirstName());
                lastNameInput.setText(profileData.getLastName());
                dobInput.setText(profileData.getDob());
                aadhaarInput.setText(profileData.getAadhaarNumber());
                if (profileData.getAadhaarVerified().equals("true")) {
                    aadhaarInput.setFocusableInTouchMode(false);
                    aadhaarInput.setClickable(false);
                    aadhaarInput.setEnabled(false);
                    aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    // A stored image path must be longer than one character to count. An empty or
                    // one-character value hides the view link.
                    if (profileData.getAadhaarImage().length() > 1) {
                        aadhaarAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        aadhaarAttachmentView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    aadhaarInput.setFocusableInTouchMode(true);
                    aadhaarInput.setClickable(true);
                    aadhaarInput.setEnabled(true);
                    // For an unverified field, the view link shows only when a picture was picked
                    // in this session, not for a server copy.
                    if (aadhaarBitmap != null) {
                        aadhaarAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        aadhaarAttachmentView.setVisibility(View.INVISIBLE);
                    }
                    // A stored 12-character number shows the visible attachment icon, and any
                    // other length shows the transparent one. This is the same rule onCreate
                    // applies.
                    if (profileData.getAadhaarNumber().length() == 12) {
                        aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                    } else {
                        aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                    }
                }
                panInput.setText(profileData.getPanNumber());
                if (profileData.getPanVerified().equals("true")) {
                    panInput.setFocusableInTouchMode(false);
                    panInput.setClickable(false);
                    panInput.setEnabled(false);
                    panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                    if (profileData.getPanImage().length() > 1) {
                        panAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        panAttachmentView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    panInput.setFocusableInTouchMode(true);
                    panInput.setClickable(true);
                    panInput.setEnabled(true);
                    if (panBitmap != null) {
                        panAttachmentView.setVisibility(View.VISIBLE);
                    } else {
                        panAttachmentView.setVisibility(View.INVISIBLE);
                    }
                    // PAN uses 10 characters as its threshold for the visible attachment icon.
                    if (profileData.getPanNumber().length() == 10) {
                        panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                    } else {
                        panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                    }
                }
                gstinInput.setText(profileData.getGstin());
                // GSTIN has no attachment: when unverified it always shows the transparent icon,
                // and it has no touch listener.
                if (profileData.getGstinVerified().equals("true")) {
                    gstinInput.setFocusableInTouchMode(false);
                    gstinInput.setClickable(false);
                    gstinInput.setEnabled(false);
                    gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                } else {
                    gstinInput.setFocusableInTouchMode(true);
                    gstinInput.setClickable(true);
                    gstinInput.setEnabled(true);

                    gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                }
                // Passes the refreshed profileData to the external callback with fixed arguments,
                // before any possible finish below.
                if (profileCallback != null) profileCallback.onRechargeResult(profileData, null, "1", "2");
                // In the first-run flow, a successful load continues to CustomActivity and removes
                // this screen from the back stack.
                if (finishOnSuccess) {
                    startActivity(new Intent(this, CustomActivity.class));
                    finish();
                }
            } else if (opCode.equals("FAILED")) {
                // FAILED, ERROR and any other opcode all show the reply's message in an "oops"
                // dialog. They differ only in the dialog type passed to MessageDialog.
                MessageDialog dialog = new MessageDialog(context, 1).setTitleText(getString(R.string.oops)).setContentText(message);
                dialog.show();
            } else if (opCode.equals("ERROR")) {
                MessageDialog dialog = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message);
                dialog.show();
            } else {
                MessageDialog dialog = new MessageDialog(context, 3).setTitleText(getString(R.string.oops)).setContentText(message);
                dialog.show();
            }
        } catch (Exception e) {
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns a file: URI, or null when createImageFile could not produce a File.
     */
    public Uri createImageUri(int type) {
        File imageFile = createImageFile(type);
        return imageFile != null ? Uri.fromFile(imageFile) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        try {
            if (requestCode == 101) {
                if ((resultCode == Activity.RESULT_OK) && (imageIntent != null) && (imageIntent.getData() != null)) {
                    Uri uri = imageIntent.getData();
                    try {
                        // The full picture is decoded, then stretched to exactly 700 by 500
                        // regardless of its aspect ratio. It replaces any earlier Aadhaar picture.
                        aadhaarBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri),
                                700, 500, false);
                        if (aadhaarBitmap != null) {
                            aadhaarAttachmentView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }
                }
                // For Camera Intent.
                else if (resultCode == Activity.RESULT_OK) {
                    // Decoding and deleting are separate steps: a decode failure is caught here,
                    // and the temporary file is still deleted below.
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // inSampleSize 8 decodes at one eighth of the width and height, so 1/64 of
                        // the pixels. For example, a 4000 by 3000 photo decodes to 500 by 375 and
                        // is then scaled to 700 by 500.
                        options.inSampleSize = 8;
                        aadhaarBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageUri.getPath(), options),
                                700, 500, false);
                        if (aadhaarBitmap != null) {
                            aadhaarAttachmentView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }
                    // The camera's temporary file is removed once read, so only the in-memory
                    // bitmap remains.
                    if (imageUri != null) {
                        new File(imageUri.getPath()).delete();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 102) {
                if ((resultCode == Activity.RESULT_OK) && (imageIntent != null) && (imageIntent.getData() != null)) {
                    Uri uri = imageIntent.getData();
                    try {
                        // Same gallery handling as the Aadhaar branch, writing panBitmap and
                        // revealing the PAN view link.
                        panBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri),
                                700, 500, false);
                        if (panBitmap != null) {
                            panAttachmentView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }
                }
                // For Camera Intent.
                else if (resultCode == Activity.RESULT_OK) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Same camera handling as the Aadhaar branch, including the 1/8 sampling
                        // and the 700 by 500 scale.
                        options.inSampleSize = 8;
                        panBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imageUri.getPath(), options),
                                700, 500, false);
                        if (panBitmap != null) {
                            panAttachmentView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }
                    if (imageUri != null) {
                        new File(imageUri.getPath()).delete();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.report(e);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(final View view) {
        try {
            switch (view.getId()) {
                case R.id.btn_reg:
                    // A field counts as still editable, that is unverified, when it is clickable,
                    // enabled and focusable in touch mode. Only editable ID fields are validated.
                    // Each chain uses &&, so validators run left to right and stop at the first
                    // failure, and only that field shows an error and takes focus.
                    if (aadhaarInput.isClickable() && aadhaarInput.isEnabled() && aadhaarInput.isFocusableInTouchMode()) {
                        if (panInput.isClickable() && panInput.isEnabled() && panInput.isFocusableInTouchMode()) {
                            // Both IDs editable with KYC "true": both numbers, both pictures and
                            // all four personal fields are required.
                            if (profileData.getKycRequired().equals("true")) {
                                if (validateAadhaar() && validateAadhaarImage() && validatePan() && validatePanImage()
                                        && validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                                    submitProfile(aadhaarBitmap, panBitmap);
                                }
                            } else if (profileData.getKycRequired().equals("false")) {
                                if (aadhaarInput.getText().toString().trim().length() > 0) {
                                    if (panInput.getText().toString().trim().length() > 0) {
                                        if (validateAadhaar() && validateAadhaarImage() && validatePan() && validatePanImage()
                                                && validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                                            submitProfile(aadhaarBitmap, panBitmap);
                                        }
                                    } else {
                                        if (validateAadhaar() && validateAadhaarImage() && validateFirstName()
                                                && validateLastName() && validateEmail() && validateDob()) {
                                            submitProfile(aadhaarBitmap, panBitmap);
                                        }
                                    }
                                } else {
                                    if (panInput.getText().toString().trim().length() > 0) {
                                        if (validatePan() && validatePanImage() && validateFirstName() && validateLastName()
                                                && validateEmail() && validateDob()) {
                                            submitProfile(aadhaarBitmap, panBitmap);
                                        }
                                    } else {
                                        // Neither ID typed while KYC is "false" still runs the
                                        // full chain, so the empty Aadhaar field gets the first
                                        // error.
                                        if (validateAadhaar() && validateAadhaarImage() && validatePan() && validatePanImage()
                                                && validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                                            submitProfile(aadhaarBitmap, panBitmap);
                                        }
                                    }
                                }
                            } else {
                                // Any KYC value other than "true" or "false" falls back to the
                                // full chain.
                                if (validateAadhaar() && validateAadhaarImage() && validatePan() && validatePanImage()
                                        && validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                                    submitProfile(aadhaarBitmap, panBitmap);
                                }
                            }
                        } else {
                            // Only Aadhaar editable: it and its picture are required only when KYC
                            // is "true". Otherwise just the personal fields are checked.
                            if (profileData.getKycRequired().equals("true")) {
                                if (validateAadhaar() && validateAadhaarImage() && validateFirstName() && validateLastName()
                                        && validateEmail() && validateDob()) {
                                    submitProfile(aadhaarBitmap, panBitmap);
                                }
                            } else {
                                if (validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                                    submitProfile(aadhaarBitmap, panBitmap);
                                }
                            }
                        }
                    } else if (panInput.isClickable() && panInput.isEnabled() && panInput.isFocusableInTouchMode()) {
                        if (profileData.getKycRequired().equals("true")) {
                            if (validatePan() && validatePanImage() && validateFirstName() && validateLastName()
                                    && validateEmail() && validateDob()) {
                                submitProfile(aadhaarBitmap, panBitmap);
                            }
                        } else {
                            if (validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                                submitProfile(aadhaarBitmap, panBitmap);
                            }
                        }
                    } else {
                        // Both IDs verified: only the personal fields are checked. submitProfile
                        // still receives both bitmaps, and null ones are sent as empty strings.
                        if (validateFirstName() && validateLastName() && validateEmail() && validateDob()) {
                            submitProfile(aadhaarBitmap, panBitmap);
                        }
                    }
                    break;
                case R.id.btn_skip:
                    // Skipping goes straight on to CustomActivity without saving the form.
                    startActivity(new Intent(this, CustomActivity.class));
                    finish();
                    break;
                case R.id.view_attachment_aadhaar:
                    // A picture picked in this session takes priority. Otherwise the stored server
                    // path is appended to AppConstants.webBaseUrl and loaded remotely.
                    if (aadhaarBitmap != null) {
                        showImageDialog(aadhaarBitmap);
                    } else {
                        showImageUrlDialog(AppConstants.webBaseUrl + profileData.getAadhaarImage());
                    }
                    break;
                case R.id.view_attachment_pan:
                    if (panBitmap != null) {
                        showImageDialog(panBitmap);
                    } else {
                        showImageUrlDialog(AppConstants.webBaseUrl + profileData.getPanImage());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry. focusAndShowInput switches it to visible when a
        // validator fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_profile);
        context = this;
        listener = this;
        profileCallback = AppConstants.secondaryList;
        profileData = new SessionManager2(getApplicationContext());
        dateValidator = new OperatorLookup(getApplicationContext());
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until onOpcodeUpdate hides it.
        progressDialog.setCancelable(false);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorprofile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        aadhaarLayout = (TextInputLayout) findViewById(R.id.input_layout_aadhaar);
        panLayout = (TextInputLayout) findViewById(R.id.input_layout_pancard);
        gstinLayout = (TextInputLayout) findViewById(R.id.input_layout_gstin);
        usernameLayout = (TextInputLayout) findViewById(R.id.input_layout_username);
        numberLayout = (TextInputLayout) findViewById(R.id.input_layout_number);
        emailLayout = (TextInputLayout) findViewById(R.id.input_layout_email);
        firstNameLayout = (TextInputLayout) findViewById(R.id.input_layout_first);
        lastNameLayout = (TextInputLayout) findViewById(R.id.input_layout_last);
        dobLayout = (TextInputLayout) findViewById(R.id.input_layout_dbo);
        aadhaarInput = (EditText) findViewById(R.id.input_aadhaar);
        panInput = (EditText) findViewById(R.id.input_pancard);
        gstinInput = (EditText) findViewById(R.id.input_gstin);
        aadhaarAttachmentView = (TextView) findViewById(R.id.view_attachment_aadhaar);
        panAttachmentView = (TextView) findViewById(R.id.view_attachment_pan);
        skipButton = (TextView) findViewById(R.id.btn_skip);
        // The stored skip flag sets the initial visibility. The button is forced GONE further down
        // whenever the screen is not in the first-run flow.
        if (profileData.getSkipFlag().equals("true")) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }
        aadhaarInput.setText(profileData.getAadhaarNumber());
        // This block applies the same lock-or-edit and icon rules as the SUCCESS branch of
        // onOpcodeUpdate.
        if (profileData.getAadhaarVerified().equals("true")) {
            aadhaarInput.setFocusableInTouchMode(false);
            aadhaarInput.setClickable(false);
            aadhaarInput.setEnabled(false);
            aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            if (profileData.getAadhaarImage().length() > 1) {
                aadhaarAttachmentView.setVisibility(View.VISIBLE);
            } else {
                aadhaarAttachmentView.setVisibility(View.INVISIBLE);
            }
        } else {
            aadhaarInput.setFocusableInTouchMode(true);
            aadhaarInput.setClickable(true);
            aadhaarInput.setEnabled(true);
            if (aadhaarBitmap != null) {
                aadhaarAttachmentView.setVisibility(View.VISIBLE);
            } else {
                aadhaarAttachmentView.setVisibility(View.INVISIBLE);
            }
            // A 12-character stored number shows the visible attachment icon at launch.
            if (profileData.getAadhaarNumber().length() == 12) {
                aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
            } else {
                aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
            }
        }
        panInput.setText(profileData.getPanNumber());
        if (profileData.getPanVerified().equals("true")) {
            panInput.setFocusableInTouchMode(false);
            panInput.setClickable(false);
            panInput.setEnabled(false);
            panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
            if (profileData.getPanImage().length() > 1) {
                panAttachmentView.setVisibility(View.VISIBLE);
            } else {
                panAttachmentView.setVisibility(View.INVISIBLE);
            }
        } else {
            panInput.setFocusableInTouchMode(true);
            panInput.setClickable(true);
            panInput.setEnabled(true);
            if (panBitmap != null) {
                panAttachmentView.setVisibility(View.VISIBLE);
            } else {
                panAttachmentView.setVisibility(View.INVISIBLE);
            }
            // A 10-character stored PAN shows the visible attachment icon at launch.
            if (profileData.getPanNumber().length() == 10) {
                panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
            } else {
                panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
            }
        }
        gstinInput.setText(profileData.getGstin());
        if (profileData.getGstinVerified().equals("true")) {
            gstinInput.setFocusableInTouchMode(false);
            gstinInput.setClickable(false);
            gstinInput.setEnabled(false);
            gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
        } else {
            gstinInput.setFocusableInTouchMode(true);
            gstinInput.setClickable(true);
            gstinInput.setEnabled(true);
            gstinInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
        }
        // Username and number are display-only: both are disabled and both show the stored user
        // id.
        usernameInput = (EditText) findViewById(R.id.input_username);
        usernameInput.setEnabled(false);
        usernameInput.setCursorVisible(false);
        usernameInput.setText(profileData.getUserId());
        numberInput = (EditText) findViewById(R.id.input_number);
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);
        numberInput.setText(profileData.getUserId());
        emailInput = (EditText) findViewById(R.id.input_email);
        emailInput.setText(profileData.getEmail());
        firstNameInput = (EditText) findViewById(R.id.input_first);
        firstNameInput.setText(profileData.getFirstName());
        lastNameInput = (EditText) findViewById(R.id.input_last);
        lastNameInput.setText(profileData.getLastName());
        dobInput = (EditText) findViewById(R.id.input_dbo);
        dobInput.setText(profileData.getDob());
        // Attached only after the pre-fill above, so only later edits, including the setText calls
        // in onOpcodeUpdate, reach the watchers.
        aadhaarInput.addTextChangedListener(new ProfileActivity.AttachmentIconWatcher(aadhaarInput));
        panInput.addTextChangedListener(new ProfileActivity.AttachmentIconWatcher(panInput));
        try {
            Bundle intent = getIntent().getExtras();
            // Without extras, finishOnSuccess keeps its default of false.
            if (intent != null) {
                // The first-run flag that login, splash and the OTP screen put on the intent.
                finishOnSuccess = (boolean) intent.get(AppConstants.EXTRA_FROM_LOGIN);
            }
            // Outside the first-run flow, fresh data is requested and skipping is not offered.
            if (!finishOnSuccess) {
                loadProfile();
                skipButton.setVisibility(View.GONE);
            }
            // A tap counts as hitting the right-hand icon when ACTION_UP's raw x is at least the
            // view's right edge minus the icon width. For example, a right edge of 1000 and a
            // 48-wide icon accept x of 952 or more. The event is consumed only when the number is
            // valid; otherwise false lets normal text editing handle the touch.
            aadhaarInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Index 2 of getCompoundDrawables is the right-hand drawable. Every branch
                        // above sets one on this field.
                        if (event.getRawX() >= (aadhaarInput.getRight() - aadhaarInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (validateAadhaar()) {
                                if (checkPermissions()) {
                                    if (hasCamera()) {
                                        startActivityForResult(createImageChooserIntent(ProfileActivity.this), 101);
                                    } else {
                                        Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(getImageIntent, 101);
                                    }
                                }
                                // Returns true even when checkPermissions has just requested
                                // permissions and no picker opened.
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
            // Same icon-tap handling for the PAN field, using request code 102 so onActivityResult
            // fills panBitmap.
            panInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (event.getRawX() >= (panInput.getRight() - panInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (validatePan()) {
                                if (checkPermissions()) {
                                    if (hasCamera()) {
                                        startActivityForResult(createImageChooserIntent(ProfileActivity.this), 102);
                                    } else {
                                        Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(getImageIntent, 102);
                                    }
                                }
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log(logTag);
            FirebaseCrash.report(e);
        }
        // Registered outside the try, so these listeners are set even if reading the extras or
        // attaching the touch listeners throws.
        findViewById(R.id.view_attachment_aadhaar).setOnClickListener(this);
        findViewById(R.id.view_attachment_pan).setOnClickListener(this);
        findViewById(R.id.btn_reg).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            try {
                Map<String, Integer> perms = new HashMap();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(coordinatorLayout, getString(R.string.deny), Snackbar.LENGTH_INDEFINITE).setAction("Show", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null)));
                        }
                    }).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file_uri", imageUri);
    }

    /**
     * One watcher per ID field, told apart by the id of the view it was built with. It revalidates
     * on every keystroke and switches the right-hand icon between visible and transparent.
     */
    class AttachmentIconWatcher implements TextWatcher {

        private View view;

        /**
         * Keeps the field whose id onTextChanged switches on.
         */
        private AttachmentIconWatcher(View view) {
            this.view = view;
        }

        /**
         * Only onTextChanged reacts to edits. This and afterTextChanged exist to satisfy
         * TextWatcher.
         */
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            switch (view.getId()) {
                case R.id.input_aadhaar:
                    try {
                        // Clearing the field also clears its error, since an ID the user has not
                        // typed is not required.
                        if (aadhaarInput.getText().toString().trim().length() == 0) {
                            aadhaarLayout.setErrorEnabled(false);
                        } else {
                            // Typing in Aadhaar clears a leftover PAN error when PAN is empty, so
                            // an unused optional ID stops showing an error.
                            if (panInput.getText().toString().trim().length() == 0) {
                                panLayout.setErrorEnabled(false);
                            }
                            // validateAadhaar also sets the error text and requests focus, so each
                            // invalid keystroke shows the message. The attachment icon appears
                            // only for a valid number in an editable field.
                            if (validateAadhaar()) {
                                if (aadhaarInput.isClickable() && aadhaarInput.isEnabled() && aadhaarInput.isFocusableInTouchMode()) {
                                    aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                                } else {
                                    aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                                }
                            } else {
                                aadhaarInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }
                    break;
                case R.id.input_pancard:
                    try {
                        // The PAN case mirrors the Aadhaar case with the roles swapped.
                        if (panInput.getText().toString().trim().length() == 0) {
                            panLayout.setErrorEnabled(false);
                        } else {
                            if (aadhaarInput.getText().toString().trim().length() == 0) {
                                aadhaarLayout.setErrorEnabled(false);
                            }
                            // A valid PAN in an editable field shows the attachment icon, which
                            // the touch listener then treats as a picker trigger.
                            if (validatePan()) {
                                if (panInput.isClickable() && panInput.isEnabled() && panInput.isFocusableInTouchMode()) {
                                    panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment, 0);
                                } else {
                                    panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                                }
                            } else {
                                panInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attachment_transparent, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.report(e);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }
}
